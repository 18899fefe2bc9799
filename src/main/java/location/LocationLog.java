package location;

import android.content.Context;

import java.util.ArrayList;

import collector.UdpRttDatabase;

import common.RowLogTask;

/**
 * The UDP round-trip results, each with the location where it was measured.
 */
public class LocationLog extends RowLogTask<UdpRttDatabase.Row> {

    public LocationLog(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return "udp_rtt_result.csv";
    }

    @Override
    protected ArrayList<UdpRttDatabase.Row> read(long untilMillis) {
        return UdpRttDatabase.read(context, UdpRttDatabase.TABLE_RESULT, untilMillis);
    }

    @Override
    protected void delete(long untilMillis) {
        UdpRttDatabase.delete(context, UdpRttDatabase.TABLE_RESULT, untilMillis);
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
