/*
 * Tells whether the device's current network, as NetworkInfoProvider reports it, is Wi-Fi.
 */
package b7;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import jp.co.ixvano.areainfomodule.log.util.NetworkInfoProvider;

public class ConnectionChecker {

    public static boolean isWifi(Context context) {
        NetworkInfo networkInfo = NetworkInfoProvider.getNetworkInfo(context);
        // No network info counts as not Wi-Fi.
        return networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
