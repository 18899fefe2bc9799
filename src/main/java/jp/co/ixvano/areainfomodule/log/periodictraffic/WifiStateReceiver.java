/*
 * Tracks how many bytes the device moves over Wi-Fi and over mobile data by reacting to Wi-Fi
 * broadcasts, and keeps running tallies in the traffic SharedPreferences. A connect adds the total
 * and mobile counter deltas since the stored baselines to the temp tallies and resets both
 * baselines. A disconnect, or Wi-Fi going off, moves the deltas into the Wi-Fi and total tallies
 * while the stored isWifiStateConnected flag is set, counting Wi-Fi bytes as total minus mobile.
 * Only a connect sets that flag and each accumulation clears it, so each Wi-Fi period is added
 * once. Each handler writes through one editor and commits once at the end.
 */
package jp.co.ixvano.areainfomodule.log.periodictraffic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.wifi.WifiManager;
import android.os.Handler;

import jp.co.ixvano.areainfomodule.log.util.Logger;

public class WifiStateReceiver extends BroadcastReceiver {
    static final String TAG = WifiStateReceiver.class.getSimpleName();
    private Handler handler;
    /**
     * Builds one log line from only the non-null values, each tagged with the title; for example
     * ("Total", null, null, 10, 20, null, null, "save pre Total") logs "save pre Total
     * preRx[Total]=10,preTx[Total]=20,".
     */
    private void logTraffic(String title, Long nowRx, Long nowTx, Long preRx,Long preTx,Long tempRx,Long tempTx,String msg){
        String str = (msg == null ? "" : msg + " ");
        if (nowRx != null){ str += "nowRx[" + title + "]=" + nowRx + ","; }
        if (nowTx != null){ str += "nowTx[" + title + "]=" + nowTx + ","; }
        if (preRx != null){ str += "preRx[" + title + "]=" + preRx + ","; }
        if (preTx != null){ str += "preTx[" + title + "]=" + preTx + ","; }
        if (tempRx != null){ str += "tempRx[" + title + "]=" + tempRx + ","; }
        if (tempTx != null){ str += "tempTx[" + title + "]=" + tempTx; }
        Logger.log(TAG, str);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.log(TAG, "onReceive");
        // When collection is disabled, no tally, baseline or flag changes, so bytes moved in that
        // time fall into the next delta after it is re-enabled.
        if (!TrafficPreferences.isEnabled(context)) {
            return;
        }
        String action = intent.getAction();
        if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
            //WIFI接続
            NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            // A broadcast without network info is ignored rather than treated as a disconnect.
            if (info != null) {
                if (info.isConnected()) {
                    Logger.log(TAG,"[2]Connected");
                    recordConnected(context);
                } else {
                    Logger.log(TAG,"[3]not Connected");
                    recordDisconnected(context);
                }
            }
        } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
            //WIFI切断
            int status = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
            switch (status) {
                case WifiManager.WIFI_STATE_ENABLED:
                    break;
                case WifiManager.WIFI_STATE_ENABLING:
                    break;
                // Both DISABLING and DISABLED call recordWifiDisabled; the second call finds the
                // flag already cleared, so it only resets the total baseline again.
                case WifiManager.WIFI_STATE_DISABLED:
                    Logger.log(TAG, "[4]disable");
                    recordWifiDisabled(context);
                    break;
                case WifiManager.WIFI_STATE_DISABLING:
                    Logger.log(TAG, "[4-2]disabling");
                    recordWifiDisabled(context);
                    break;
                case WifiManager.WIFI_STATE_UNKNOWN:
                    break;
            }
        }
    }

    /**
     * Adds the bytes since the stored baselines, which is the traffic since the last disconnect or
     * disable, to the temp tallies; for example preTotalRx 1000 and a counter of 1800 grow
     * tempTotalRx by 800. It runs on every connected broadcast, not only after a disconnect.
     */
    private void recordConnected(Context context) {
        SharedPreferences pref = TrafficPreferences.getPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        long tempTotalRx = pref.getLong("tempTotalRx", 0);
        long tempTotalTx = pref.getLong("tempTotalTx", 0);
        long preTotalRx = pref.getLong("preTotalRx", 0);
        long preTotalTx = pref.getLong("preTotalTx", 0);
        long nowTotalRx = TrafficStats.getTotalRxBytes();
        long nowTotalTx = TrafficStats.getTotalTxBytes();
        tempTotalRx += this.diffBytes(nowTotalRx, preTotalRx);
        tempTotalTx += this.diffBytes(nowTotalTx, preTotalTx);
        editor.putLong("tempTotalRx", tempTotalRx);
        editor.putLong("tempTotalTx", tempTotalTx);
        this.logTraffic("Total", nowTotalRx, nowTotalTx, preTotalRx, preTotalTx, tempTotalRx, tempTotalTx, null);

        long tempMobileRx = pref.getLong("tempMobileRx", 0);
        long tempMobileTx = pref.getLong("tempMobileTx", 0);
        long preMobileRx = pref.getLong("preMobileRx", 0);
        long preMobileTx = pref.getLong("preMobileTx", 0);
        long nowMobileRx = TrafficStats.getMobileRxBytes();
        long nowMobileTx = TrafficStats.getMobileTxBytes();
        tempMobileRx += this.diffBytes(nowMobileRx, preMobileRx);
        tempMobileTx += this.diffBytes(nowMobileTx, preMobileTx);
        editor.putLong("tempMobileRx", tempMobileRx);
        editor.putLong("tempMobileTx", tempMobileTx);
        this.logTraffic("Mobile", nowMobileRx, nowMobileTx, preMobileRx, preMobileTx, tempMobileRx, tempMobileTx, null);

        // Resetting both baselines here makes the next accumulateTraffic measure only the bytes of
        // this Wi-Fi period.
        this.savePreTraffic(editor, true);
        // recordDisconnected and recordWifiDisabled accumulate only while this flag is set, and
        // only this method sets it to true.
        editor.putBoolean("isWifiStateConnected", true);
        editor.commit();
    }

    private void recordWifiDisabled(Context context) {
        SharedPreferences pref = TrafficPreferences.getPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        // Without a prior connect nothing is accumulated, so turning Wi-Fi off while not connected
        // adds no Wi-Fi bytes.
        boolean isConnected = pref.getBoolean("isWifiStateConnected", false);
        if (isConnected) {
            this.accumulateTraffic(pref, editor);
            editor.putBoolean("isWifiStateConnected", false);
        }
        // Resets the total baseline even when not connected, so the next connect measures from the
        // moment Wi-Fi went off; the mobile baseline stays, as on a disconnect, so the mobile bytes
        // since the last connect are still counted.
        this.savePreTraffic(editor, false);
        editor.commit();
    }

    private void recordDisconnected(Context context) {
        SharedPreferences pref = TrafficPreferences.getPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        boolean isConnected = pref.getBoolean("isWifiStateConnected", false);
        if (isConnected) {
            this.accumulateTraffic(pref, editor);
            // Keeps the mobile baseline in place, so mobile bytes keep being measured from the
            // last connect or traffic sample rather than from this disconnect.
            this.savePreTraffic(editor, false);
        }
        // Cleared even when it is already false, so a repeated disconnect broadcast cannot
        // accumulate the same period twice.
        editor.putBoolean("isWifiStateConnected", false);
        editor.commit();
    }

    /**
     * Clamps negative results to 0. This covers counters that fall below the baseline after they
     * restart at reboot, and TrafficStats.UNSUPPORTED (-1): now 500 and pre 1000 give 0 rather
     * than -500.
     */
    private long diffBytes(long now, long pre) {
        long diff = now - pre;
        if (diff < 0) {
            diff = 0;
        }
        return diff;
    }


    /**
     * With isAll false only the total baseline moves; the mobile baseline stays for the next
     * connect to measure against.
     */
    private void savePreTraffic(SharedPreferences.Editor editor, boolean isAll) {
        //トータル通信量
        long nowTotalRx = TrafficStats.getTotalRxBytes();
        long nowTotalTx = TrafficStats.getTotalTxBytes();
        editor.putLong("preTotalRx", nowTotalRx);
        editor.putLong("preTotalTx", nowTotalTx);
        this.logTraffic("Total",null, null, nowTotalRx, nowTotalTx, null, null,"save pre Total");
        if (isAll) {
            long nowMobileRx = TrafficStats.getMobileRxBytes();
            long nowMobileTx = TrafficStats.getMobileTxBytes();
            editor.putLong("preMobileRx", nowMobileRx);
            editor.putLong("preMobileTx", nowMobileTx);
            this.logTraffic("Mobile",null, null, nowMobileRx, nowMobileTx, null, null,"save pre Mobile");
        }
    }

    //wifi接続中のトラフィック量を保持する
    // diffTotal - diffMobile
    private void accumulateTraffic(SharedPreferences pref, SharedPreferences.Editor editor) {
        //各トラフィック
        long nowTotalRx = TrafficStats.getTotalRxBytes();
        // All four counters are read before any math, so the total and mobile deltas come from
        // nearly the same moment.
        long nowTotalTx = TrafficStats.getTotalTxBytes();
        long nowMobileRx = TrafficStats.getMobileRxBytes();
        long nowMobileTx = TrafficStats.getMobileTxBytes();
        this.logTraffic("Total",nowTotalRx, nowTotalTx, null, null, null, null, null);
        this.logTraffic("Mobile",nowMobileRx, nowMobileTx, null, null, null, null, null);

        //差分
        long preTotalRx = pref.getLong("preTotalRx", 0);
        long preTotalTx = pref.getLong("preTotalTx", 0);
        long preMobileRx = pref.getLong("preMobileRx", 0);
        long preMobileTx = pref.getLong("preMobileTx", 0);

        //wifi 一時保存
        long tempWifiRx = pref.getLong("tempWifiRx", 0);
        long tempWifiTx = pref.getLong("tempWifiTx", 0);
        // For example, preTotalRx 1000, nowTotalRx 5000, preMobileRx 200 and nowMobileRx 700 give
        // diffTotalRx 4000 and diffMobileRx 500, so tempWifiRx grows by 3500 and tempTotalRx by
        // 4000.
        long diffTotalRx = this.diffBytes(nowTotalRx, preTotalRx);
        long diffTotalTx = this.diffBytes(nowTotalTx, preTotalTx);
        long diffMobileRx = this.diffBytes(nowMobileRx, preMobileRx);
        long diffMobileTx = this.diffBytes(nowMobileTx, preMobileTx);
        // Clamped again, so a sample where mobile bytes exceed total bytes adds nothing rather
        // than lowering the Wi-Fi tally.
        tempWifiRx += this.diffBytes(diffTotalRx, diffMobileRx);
        tempWifiTx += this.diffBytes(diffTotalTx, diffMobileTx);
        editor.putLong("tempWifiRx", tempWifiRx);
        editor.putLong("tempWifiTx", tempWifiTx);
        this.logTraffic("Wifi",null, null, null, null, tempWifiRx, tempWifiTx,"save tempWifi");

        //total 一時保存(on wifi)
        long tempTotalRx = pref.getLong("tempTotalRx", 0);
        long tempTotalTx = pref.getLong("tempTotalTx", 0);
        // The whole total delta, Wi-Fi and mobile alike, goes into the same tempTotal tally that
        // recordConnected adds to.
        tempTotalRx += diffTotalRx;
        tempTotalTx += diffTotalTx;
        editor.putLong("tempTotalRx", tempTotalRx);
        editor.putLong("tempTotalTx", tempTotalTx);
        this.logTraffic("Total",null, null, null, null, tempTotalRx, tempTotalTx,"save tempTotal");
    }

    public Handler getHandler() {
        return handler;
    }
    public void setHandler(Handler handler) {
        this.handler = handler;
    }
}
