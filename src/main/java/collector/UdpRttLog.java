/*
 * Adapts one table of UdpRttDatabase to RowLogTask, which chooses the date bound for reading and
 * deleting.
 */
package collector;

import android.content.Context;

import java.util.ArrayList;

import common.RowLogTask;

/**
 * One table of the UDP round-trip database sent as a log; its rows are stored as CSV lines.
 */
public class UdpRttLog extends RowLogTask<UdpRttDatabase.Row> {

    private final String table;
    private final String name;

    /**
     * table picks the database table to use; name is returned as the log's entry name.
     */
    protected UdpRttLog(Context context, String table, String name) {
        super(context);
        this.table = table;
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    protected ArrayList<UdpRttDatabase.Row> read(long untilMillis) {
        return UdpRttDatabase.read(context, table, untilMillis);
    }

    @Override
    protected void delete(long untilMillis) {
        UdpRttDatabase.delete(context, table, untilMillis);
    }

    @Override
    protected long getMeasureDate(UdpRttDatabase.Row row) {
        return row.measureDate;
    }

    @Override
    protected String encode(UdpRttDatabase.Row row) {
        // Lines were CSV-encoded when they were stored, so they are sent unchanged.
        return row.line;
    }
}
