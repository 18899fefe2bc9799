package device;

import android.content.Context;

import java.util.ArrayList;

import collector.UdpRttDatabase;

import common.RowLogTask;

/**
 * The round trips of each UDP packet the device measured.
 */
public class DeviceLog extends RowLogTask<UdpRttDatabase.Row> {

    public DeviceLog(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return "udp_rtt.csv";
    }

    @Override
    protected ArrayList<UdpRttDatabase.Row> read(long untilMillis) {
        return UdpRttDatabase.read(context, UdpRttDatabase.TABLE_RTT, untilMillis);
    }

    @Override
    protected void delete(long untilMillis) {
        UdpRttDatabase.delete(context, UdpRttDatabase.TABLE_RTT, untilMillis);
    }

    @Override
    protected long getMeasureDate(UdpRttDatabase.Row row) {
        return row.measureDate;
    }

    @Override
    protected String encode(UdpRttDatabase.Row row) {
        return row.line;
    }
}
