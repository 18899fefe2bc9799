/*
 * Cleans the network-type change log by deleting, through NetworkChangeWriter, the changes up to
 * the threshold time.
 */
package connectionlog;

import android.content.Context;

import common.LogTask;

import networklog.NetworkChangeWriter;

public class ConnectionLogCleaner implements LogTask {

    @Override
    public void clean(Context context, long thresholdTime) {
        NetworkChangeWriter.deleteNetworkChanges(context, thresholdTime);
    }
}
