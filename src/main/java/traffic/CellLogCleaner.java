package traffic;

import android.content.Context;

import collector.UdpRttDatabase;

import common.LogTask;

/**
 * Cleans the round trips of the UDP packets.
 */
public class CellLogCleaner implements LogTask {

    @Override
    public void clean(Context context, long thresholdTime) {
        // Only the round-trip table; rows are chosen by thresholdTime.
        UdpRttDatabase.delete(context, UdpRttDatabase.TABLE_RTT, thresholdTime);
    }
}
