/*
 * Hands out a NetworkChangeMonitor for the context as the NetworkMonitor in use.
 */
package jp.co.ixvano.areainfomodule.log.networkchange;

import android.content.Context;

public class NetworkMonitorFactory {
    public static NetworkMonitor create(Context context) {
        return new NetworkChangeMonitor(context);
    }
}
