/*
 * Turns TrafficStats counters into byte counts per interval by keeping the previous readings
 * (pre*) and the time of the last sample in the traffic preferences. Each call writes a Traffic
 * row with the current NetworkState through NetworkChangeWriter, then resets the temp counters and
 * the baselines so the next call measures from now. The method is synchronized on the class, so
 * two samples cannot read the same baselines.
 */
package jp.co.ixvano.areainfomodule.log.periodictraffic;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteException;
import android.net.TrafficStats;

import jp.co.ixvano.areainfo.server.module.logdata.v1.Traffic;
import jp.co.ixvano.areainfomodule.log.util.Logger;

import networklog.NetworkChangeWriter;

import networkstate.NetworkState;

/**
 * Writes one traffic sample: the mobile and Wi-Fi bytes since the previous sample. Wi-Fi bytes are
 * what WifiStateReceiver has put by (tempWifi*) plus, while Wi-Fi is connected, the device-wide
 * growth not seen on mobile since its baselines (pre*). The first call only takes the baselines.
 */
public class TrafficRecorder {

    private static final String TAG = TrafficRecorder.class.getSimpleName();
    private static final String KEY_RECORD_TIME = "recordTime";

    /**
     * @param timing 0 periodic, 1 screen off, 2 screen on
     */
    public static synchronized void record(Context context, int timing) {
        // When traffic measurement is off, nothing is read or reset and the old baselines stay.
        if (!TrafficPreferences.isEnabled(context)) {
            return;
        }
        SharedPreferences pref = TrafficPreferences.getPreferences(context);
        long now = System.currentTimeMillis();
        long nowTotalRx = TrafficStats.getTotalRxBytes();
        long nowTotalTx = TrafficStats.getTotalTxBytes();
        long nowMobileRx = TrafficStats.getMobileRxBytes();
        long nowMobileTx = TrafficStats.getMobileTxBytes();
        long recordTime = pref.getLong(KEY_RECORD_TIME, 0);

        // A recordTime of 0 means there is no earlier sample: nothing is written, and only the
        // baselines below are stored.
        if (recordTime > 0) {
            // diffBytes clamps a negative change to 0: a reading of 500 against a stored 800 gives
            // 0, not -300.
            long mobileRx = diffBytes(nowMobileRx, pref.getLong("preMobileRx", 0));
            long mobileTx = diffBytes(nowMobileTx, pref.getLong("preMobileTx", 0));
            long wifiRx = pref.getLong("tempWifiRx", 0);
            long wifiTx = pref.getLong("tempWifiTx", 0);
            // Total growth minus mobile growth is credited to Wi-Fi. For example, a total 10,000
            // up with mobile 3,000 up adds 7,000, and a difference below zero adds nothing.
            if (pref.getBoolean("isWifiStateConnected", false)) {
                wifiRx += diffBytes(diffBytes(nowTotalRx, pref.getLong("preTotalRx", 0)), mobileRx);
                wifiTx += diffBytes(diffBytes(nowTotalTx, pref.getLong("preTotalTx", 0)), mobileTx);
            }
            // The mobile temp bytes are added only after the Wi-Fi share is derived, so they do
            // not reduce the Wi-Fi figure.
            mobileRx += pref.getLong("tempMobileRx", 0);
            mobileTx += pref.getLong("tempMobileTx", 0);

            NetworkState state = NetworkState.capture(context);
            Traffic traffic = new Traffic();
            traffic.measureDate = now;
            traffic.operatorName = state.operatorName;
            traffic.accessPointName = state.accessPointName;
            traffic.mobileDownloadTraffic = mobileRx;
            traffic.mobileUploadTraffic = mobileTx;
            traffic.wifiDownloadTraffic = wifiRx;
            traffic.wifiUploadTraffic = wifiTx;
            // Milliseconds since the previous sample's time.
            traffic.trafficIntervalTime = now - recordTime;
            traffic.timing = timing;
            traffic.networkType = state.afterMobileNetworkType;
            traffic.networkDetail = state.afterNetworkDetail;
            traffic.ssid = state.ssid;
            traffic.lac = state.afterLac;
            traffic.cid = state.afterCid;
            traffic.psc = state.afterPsc;
            traffic.cdmaNetworkId = state.afterCdmaNetworkId;
            traffic.cdmaSystemId = state.afterCdmaSystemId;
            traffic.moduleVersion = state.moduleVersion;
            traffic.apkPackageName = state.apkPackageName;
            traffic.apkVersion = state.apkVersion;
            traffic.osVersion = state.osVersion;
            traffic.model = state.model;
            try {
                NetworkChangeWriter.writeTraffic(context, traffic);
            } catch (SQLiteException e) {
                Logger.error(e);
                return;
            }
        }

        // The bytes are now in the sample: counting starts again from here.
        pref.edit()
                .putLong("tempTotalRx", 0).putLong("tempTotalTx", 0)
                .putLong("tempMobileRx", 0).putLong("tempMobileTx", 0)
                .putLong("tempWifiRx", 0).putLong("tempWifiTx", 0)
                .putLong("preTotalRx", nowTotalRx).putLong("preTotalTx", nowTotalTx)
                .putLong("preMobileRx", nowMobileRx).putLong("preMobileTx", nowMobileTx)
                .putLong(KEY_RECORD_TIME, now)
                .commit();
    }

    private static long diffBytes(long now, long pre) {
        return now - pre < 0 ? 0 : now - pre;
    }
}
