/*
 * Supplies the traffic rows to the generic row log task. Reading and deleting are delegated to
 * NetworkChangeWriter, encoding to TrafficCsvEncoder, and each row is dated by its measure date.
 */
package trafficlog;

import android.content.Context;

import java.util.ArrayList;

import jp.co.ixvano.areainfo.server.module.logdata.v1.Traffic;
import jp.co.ixvano.areainfo.server.module.logdata.v1.TrafficCsvEncoder;

import common.RowLogTask;

import networklog.NetworkChangeWriter;

/**
 * The traffic samples recorded by the periodic traffic monitor.
 */
public class TrafficLog extends RowLogTask<Traffic> {

    public TrafficLog(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return "traffic.csv";
    }

    @Override
    protected ArrayList<Traffic> read(long untilMillis) {
        return NetworkChangeWriter.readTraffic(context, untilMillis);
    }

    @Override
    protected void delete(long untilMillis) {
        NetworkChangeWriter.deleteTraffic(context, untilMillis);
    }

    @Override
    protected long getMeasureDate(Traffic row) {
        // A row without a measure date is dated 0, which places it before every dated row.
        return row.measureDate == null ? 0L : row.measureDate;
    }

    @Override
    protected String encode(Traffic row) {
        return TrafficCsvEncoder.encode(row);
    }
}
