/*
 * Cleans the traffic samples by passing the threshold time to NetworkChangeWriter.deleteTraffic.
 */
package traffic;

import android.content.Context;

import common.LogTask;

import networklog.NetworkChangeWriter;

public class TrafficLogCleaner implements LogTask {

    @Override
    public void clean(Context context, long thresholdTime) {
        NetworkChangeWriter.deleteTraffic(context, thresholdTime);
    }
}
