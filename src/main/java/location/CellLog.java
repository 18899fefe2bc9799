/*
 * Lets the shared log cleanup prune the UDP round-trip result table by passing thresholdTime
 * through to UdpRttDatabase.delete.
 */
package location;

import android.content.Context;

import collector.UdpRttDatabase;

import common.LogTask;

/**
 * Cleans the UDP round-trip results.
 */
public class CellLog implements LogTask {

    @Override
    public void clean(Context context, long thresholdTime) {
        UdpRttDatabase.delete(context, UdpRttDatabase.TABLE_RESULT, thresholdTime);
    }
}
