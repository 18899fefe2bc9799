package location;

import android.content.Context;

import collector.UdpRttDatabase;
import collector.UdpRttLog;

/**
 * The UDP round-trip results, each with the location where it was measured.
 */
public class LocationLog extends UdpRttLog {

    public LocationLog(Context context) {
        // This is the same table that CellLog cleans. The CSV file name is handed to UdpRttLog.
        super(context, UdpRttDatabase.TABLE_RESULT, "udp_rtt_result.csv");
    }
}
