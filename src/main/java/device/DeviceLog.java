package device;

import android.content.Context;

import collector.UdpRttDatabase;
import collector.UdpRttLog;

/**
 * The round trips of each UDP packet the device measured.
 */
public class DeviceLog extends UdpRttLog {

    public DeviceLog(Context context) {
        // Rows come from UdpRttDatabase's RTT table under the name udp_rtt.csv.
        super(context, UdpRttDatabase.TABLE_RTT, "udp_rtt.csv");
    }
}
