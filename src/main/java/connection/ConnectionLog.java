/*
 * Plugs the network-type change rows into the shared RowLogTask. Reads and deletes go through
 * NetworkChangeWriter up to a cutoff time, and each row becomes one line of
 * network_type_change.csv through NetworkTypeChangeCsvEncoder.
 */
package connection;

import android.content.Context;

import java.util.ArrayList;

import jp.co.ixvano.areainfo.server.module.logdata.v1.NetworkTypeChange;
import jp.co.ixvano.areainfo.server.module.logdata.v1.NetworkTypeChangeCsvEncoder;

import common.RowLogTask;

import networklog.NetworkChangeWriter;

/**
 * The network-type changes recorded by the network monitor.
 */
public class ConnectionLog extends RowLogTask<NetworkTypeChange> {

    public ConnectionLog(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return "network_type_change.csv";
    }

    @Override
    protected ArrayList<NetworkTypeChange> read(long untilMillis) {
        return NetworkChangeWriter.readNetworkChanges(context, untilMillis);
    }

    @Override
    protected void delete(long untilMillis) {
        NetworkChangeWriter.deleteNetworkChanges(context, untilMillis);
    }

    @Override
    protected long getMeasureDate(NetworkTypeChange row) {
        // A row with no measure date reports 0 instead of failing when the null Long is unboxed.
        return row.measureDate == null ? 0L : row.measureDate;
    }

    @Override
    protected String encode(NetworkTypeChange row) {
        return NetworkTypeChangeCsvEncoder.encode(row);
    }
}
