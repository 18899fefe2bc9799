/*
 * Produces the device traffic CSV for a log send from the TrafficStats counters. createLog reads
 * the current total and mobile counters into fields, compares them with the snapshot stored in
 * preferences, and builds at most one row. execute then stores those fields as the new snapshot.
 * The calls must come in that order on the same instance, because execute writes whatever
 * createLog last read, and a measureDate of 0 tells execute to write nothing.
 */
package traffic;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.TrafficStats;

import java.util.ArrayList;
import java.util.List;

import jp.co.ixvano.areainfo.server.module.logdata.v1.TrafficDevice;
import jp.co.ixvano.areainfo.server.module.logdata.v1.TrafficDeviceCsvEncoder;

import common.LogSendTask;

import networkstate.NetworkState;

/**
 * The device's mobile and Wi-Fi bytes since the previous send, as one TrafficDevice row keyed by
 * the request id of this send.
 */
public class PeriodicTask implements LogSendTask {
    private static final String PREFERENCE_NAME = "jp.co.ixvano.areainfomodule.traffic_device";

    private final Context context;
    private final String requestId;

    private long measureDate;
    private long totalRx;
    private long totalTx;
    private long mobileRx;
    private long mobileTx;

    public PeriodicTask(Context context, String requestId) {
        this.context = context;
        this.requestId = requestId;
    }

    private SharedPreferences getPreferences() {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public String getName() {
        return "traffic_device.csv";
    }

    /**
     * No row the first time (the counters are only taken as the start) or when no byte moved.
     */
    @Override
    public List<String> createLog(int maxLines) {
        ArrayList<String> lines = new ArrayList<>();
        measureDate = System.currentTimeMillis();
        totalRx = TrafficStats.getTotalRxBytes();
        totalTx = TrafficStats.getTotalTxBytes();
        // Mobile counters are clamped at 0, so an unsupported reading (TrafficStats.UNSUPPORTED,
        // which is -1) counts as no mobile traffic instead of a negative value.
        mobileRx = Math.max(0L, TrafficStats.getMobileRxBytes());
        mobileTx = Math.max(0L, TrafficStats.getMobileTxBytes());
        // Without the total counters no row can be built, and a measureDate of 0 keeps execute
        // from storing this reading as a baseline.
        if (totalRx == TrafficStats.UNSUPPORTED || totalTx == TrafficStats.UNSUPPORTED) {
            measureDate = 0L;
            return lines;
        }
        SharedPreferences pref = getPreferences();
        long preMeasureDate = pref.getLong("measureDate", 0L);
        // First run: the current counters are stored as the baseline right away. measureDate is
        // then zeroed so that the execute call after the send does not store them a second time.
        if (preMeasureDate == 0L) {
            execute();
            measureDate = 0L;
            return lines;
        }
        TrafficDevice device = new TrafficDevice();
        device.id = requestId;
        device.measureDate = measureDate;
        device.mobileDownloadTraffic = diffBytes(mobileRx, pref.getLong("mobileRx", 0L));
        device.mobileUploadTraffic = diffBytes(mobileTx, pref.getLong("mobileTx", 0L));
        // Wi-Fi bytes are the growth of the totals minus the growth of the mobile counters. For
        // example, totals that grew by 5000 with mobile up by 1200 give 3800. Each difference is
        // clamped at 0, so counters that restarted lower yield 0 and not a negative count.
        device.wifiDownloadTraffic = diffBytes(diffBytes(totalRx, pref.getLong("totalRx", 0L)), device.mobileDownloadTraffic);
        device.wifiUploadTraffic = diffBytes(diffBytes(totalTx, pref.getLong("totalTx", 0L)), device.mobileUploadTraffic);
        // The interval is the time in milliseconds between the stored snapshot and this reading.
        device.trafficIntervalTime = measureDate - preMeasureDate;
        // With no traffic no row is written, but measureDate stays set, so execute still moves the
        // baseline forward.
        if (device.mobileDownloadTraffic + device.mobileUploadTraffic
                + device.wifiDownloadTraffic + device.wifiUploadTraffic == 0L) {
            return lines;
        }
        NetworkState state = NetworkState.capture(context);
        device.operatorName = state.operatorName;
        device.accessPointName = state.accessPointName;
        device.moduleVersion = state.moduleVersion;
        device.apkPackageName = state.apkPackageName;
        device.apkVersion = state.apkVersion;
        device.osVersion = state.osVersion;
        device.model = state.model;
        lines.add(TrafficDeviceCsvEncoder.encode(device));
        return lines;
    }

    private static long diffBytes(long now, long pre) {
        return Math.max(0L, now - pre);
    }

    @Override
    public boolean hasMore() {
        // Each send produces one row at most, so nothing is ever left for a further file.
        return false;
    }

    /**
     * The counters read for this send become the start of the next one.
     */
    @Override
    public void execute() {
        if (measureDate == 0L) {
            return;
        }
        getPreferences().edit()
                .putLong("measureDate", measureDate)
                .putLong("totalRx", totalRx)
                .putLong("totalTx", totalTx)
                .putLong("mobileRx", mobileRx)
                .putLong("mobileTx", mobileTx)
                .commit();
    }
}
