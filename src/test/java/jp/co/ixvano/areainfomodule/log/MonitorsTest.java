/*
 * Robolectric tests for the monitors that run outside JobScheduler: the network-state monitor
 * service, the periodic traffic service, WifiStateReceiver feeding TrafficRecorder, and the
 * operator-name cache in NetworkUtils. Each test fakes connectivity, telephony and TrafficStats
 * counters, drives the component with broadcasts or direct onReceive calls, and reads the
 * resulting rows back through NetworkChangeWriter. Service tests poll with waitFor because their
 * work finishes on worker threads, while the receiver and recorder tests call straight through and
 * read at once.
 */
package jp.co.ixvano.areainfomodule.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import jp.co.ixvano.areainfo.server.module.logdata.v1.NetworkTypeChange;
import jp.co.ixvano.areainfo.server.module.logdata.v1.Traffic;
import jp.co.ixvano.areainfomodule.log.networkchange.NetworkStateMonitorService;
import jp.co.ixvano.areainfomodule.log.periodictraffic.PeriodicTrafficService;
import jp.co.ixvano.areainfomodule.log.periodictraffic.TrafficRecorder;
import jp.co.ixvano.areainfomodule.log.periodictraffic.WifiStateReceiver;
import jp.co.ixvano.areainfomodule.log.util.NetworkUtils;

import networklog.NetworkChangeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTrafficStats;

@RunWith(RobolectricTestRunner.class)
public class MonitorsTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Every test starts with the screen on and an active LTE mobile network. TelephonyManager
        // reports LTE too, so a network-change row has a mobile type to record from before the
        // switch.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(true);
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
    }

    @Test
    public void connectivityChangeIsWrittenToTheDatabase() throws Exception {
        // startCommand(0, 1) delivers one start with no flags and start id 1, so the service is
        // monitoring while mobile is still active.
        ServiceController<NetworkStateMonitorService> service =
                Robolectric.buildService(NetworkStateMonitorService.class).create().startCommand(0, 1);

        setNetwork(ConnectivityManager.TYPE_WIFI);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // waitFor treats an empty list as not ready, so this returns only once the service has
        // written a row.
        List<NetworkTypeChange> rows = waitFor(new Callable<List<NetworkTypeChange>>() {
            @Override
            public List<NetworkTypeChange> call() {
                return NetworkChangeWriter.readNetworkChanges(app, Long.MAX_VALUE);
            }
        });
        service.destroy();

        // Exactly one row, with before-type 2 (taken on LTE mobile), after-type 3 (after the
        // switch to Wi-Fi) and this app's package name.
        assertEquals(1, rows.size());
        assertEquals(Integer.valueOf(2), rows.get(0).beforeMobileNetworkType);
        assertEquals(Integer.valueOf(3), rows.get(0).afterMobileNetworkType);
        assertEquals(app.getPackageName(), rows.get(0).apkPackageName);
    }

    @Test
    public void trafficSampleIsRecordedOnScreenOffAndOn() throws Exception {
        // Counters at service start: total rx 1000 and tx 100, mobile rx 400 and tx 40.
        setBytes(1000, 100, 400, 40);
        ServiceController<PeriodicTrafficService> service =
                Robolectric.buildService(PeriodicTrafficService.class).create().startCommand(0, 1);
        // The screen state found at start takes the baselines.
        waitFor(new Callable<Long>() {
            @Override
            public Long call() {
                // A recordTime stored in the module's traffic preferences is taken as the sign
                // that the start-up baseline was saved; 0 means not yet.
                long time = app.getSharedPreferences("jp.co.ixvano.areainfomodule.traffic_preference", Context.MODE_PRIVATE).getLong("recordTime", 0);
                return time > 0 ? time : null;
            }
        });

        // Screen off samples against the baseline: mobile rx 900-400=500 and tx 90-40=50, written
        // with timing 1.
        setBytes(3000, 300, 900, 90);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        waitForTraffic(1);
        // Screen on samples against the screen-off counters: mobile rx 1000-900=100, written with
        // timing 2.
        setBytes(3500, 350, 1000, 100);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // Waiting for two rows means both samples are present, in the order they were written.
        List<Traffic> rows = waitForTraffic(2);
        service.destroy();

        assertEquals(Integer.valueOf(1), rows.get(0).timing);
        assertEquals(Long.valueOf(500), rows.get(0).mobileDownloadTraffic);
        assertEquals(Long.valueOf(50), rows.get(0).mobileUploadTraffic);
        assertEquals(Integer.valueOf(2), rows.get(1).timing);
        assertEquals(Long.valueOf(100), rows.get(1).mobileDownloadTraffic);
    }

    @Test
    public void wifiBytesAcrossConnectAndDisconnectReachTheTrafficSample() {
        // Baseline counters (rx/tx): total 10000/1000, mobile 2000/200.
        setBytes(10000, 1000, 2000, 200);
        TrafficRecorder.record(app, 0);
        WifiStateReceiver receiver = new WifiStateReceiver();

        // Wi-Fi bytes from connect to disconnect are total growth minus mobile growth: rx
        // (15000-10000)-(2500-2000)=4500, tx (3000-1000)-(300-200)=1900.
        receiver.onReceive(app, wifiStateIntent(true));
        setBytes(15000, 3000, 2500, 300);
        receiver.onReceive(app, wifiStateIntent(false));
        // Bytes after the disconnect are not Wi-Fi.
        setBytes(16000, 3100, 3500, 400);
        // Closes the sample. Mobile growth since the baseline is 3500-2000=1500 rx and 400-200=200
        // tx, and total rx 16000-10000=6000 splits exactly into 4500 Wi-Fi plus 1500 mobile.
        TrafficRecorder.record(app, 0);

        List<Traffic> rows = NetworkChangeWriter.readTraffic(app, Long.MAX_VALUE);
        assertEquals(1, rows.size());
        assertEquals(Long.valueOf(4500), rows.get(0).wifiDownloadTraffic);
        assertEquals(Long.valueOf(1900), rows.get(0).wifiUploadTraffic);
        assertEquals(Long.valueOf(1500), rows.get(0).mobileDownloadTraffic);
        assertEquals(Long.valueOf(200), rows.get(0).mobileUploadTraffic);
    }

    @Test
    public void wifiOffKeepsTheMobileBytesSinceTheConnect() {
        setBytes(10000, 1000, 2000, 200);
        TrafficRecorder.record(app, 0);
        WifiStateReceiver receiver = new WifiStateReceiver();

        // Wi-Fi switched off while connected
        receiver.onReceive(app, wifiStateIntent(true));
        setBytes(15000, 3000, 2500, 300);
        // Turning Wi-Fi off while connected ends the Wi-Fi span with the same result as the
        // disconnect in the previous test: 4500/1900 Wi-Fi and 1500/200 mobile.
        receiver.onReceive(app, wifiOffIntent());
        setBytes(16000, 3100, 3500, 400);
        // This record also sets the second sample's baseline at 16000/3100 total and 3500/400
        // mobile.
        TrafficRecorder.record(app, 0);

        // Wi-Fi switched off after a disconnect
        receiver.onReceive(app, wifiStateIntent(true));
        setBytes(20000, 4000, 3600, 420);
        // The disconnect closes the span at rx (20000-16000)-(3600-3500)=3900 and tx
        // (4000-3100)-(420-400)=880.
        receiver.onReceive(app, wifiStateIntent(false));
        setBytes(21000, 4100, 4600, 520);
        // Turning Wi-Fi off after the disconnect adds nothing: the 1000 total rx gained since the
        // disconnect equals the mobile growth, and row 2 keeps 3900/880.
        receiver.onReceive(app, wifiOffIntent());
        setBytes(21500, 4150, 5100, 570);
        // Mobile for row 2: 5100-3500=1600 rx and 570-400=170 tx.
        TrafficRecorder.record(app, 0);

        List<Traffic> rows = NetworkChangeWriter.readTraffic(app, Long.MAX_VALUE);
        assertEquals(2, rows.size());
        assertEquals(Long.valueOf(4500), rows.get(0).wifiDownloadTraffic);
        assertEquals(Long.valueOf(1900), rows.get(0).wifiUploadTraffic);
        assertEquals(Long.valueOf(1500), rows.get(0).mobileDownloadTraffic);
        assertEquals(Long.valueOf(200), rows.get(0).mobileUploadTraffic);
        assertEquals(Long.valueOf(3900), rows.get(1).wifiDownloadTraffic);
        assertEquals(Long.valueOf(880), rows.get(1).wifiUploadTraffic);
        assertEquals(Long.valueOf(1600), rows.get(1).mobileDownloadTraffic);
        assertEquals(Long.valueOf(170), rows.get(1).mobileUploadTraffic);
    }

    @Test
    public void operatorNameCacheIsClearedOnBoot() {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setNetworkOperatorName("Carrier");
        assertEquals("Carrier", NetworkUtils.getOperatorName(app));
        // The first read caches the name. Once TelephonyManager reports an empty name, the cached
        // one is still returned until the boot receiver clears it and the current empty value
        // comes through.
        shadowOf(tm).setNetworkOperatorName("");
        assertEquals("Carrier", NetworkUtils.getOperatorName(app));

        new NetworkUtils.Receiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));

        assertEquals("", NetworkUtils.getOperatorName(app));
    }

    private void setNetwork(int type) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type,
                type == ConnectivityManager.TYPE_MOBILE ? TelephonyManager.NETWORK_TYPE_LTE : 0, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    /**
     * Sets all four TrafficStats counters together; each is a running total that the recorder
     * takes differences of, not a delta.
     */
    private static void setBytes(int totalRx, int totalTx, int mobileRx, int mobileTx) {
        ShadowTrafficStats.setTotalRxBytes(totalRx);
        ShadowTrafficStats.setTotalTxBytes(totalTx);
        ShadowTrafficStats.setMobileRxBytes(mobileRx);
        ShadowTrafficStats.setMobileTxBytes(mobileTx);
    }

    private static Intent wifiStateIntent(boolean connected) {
        // A Wi-Fi network-state broadcast whose extra NetworkInfo is CONNECTED or DISCONNECTED, of
        // Wi-Fi type with subtype 0; tests hand it straight to WifiStateReceiver.onReceive.
        Intent intent = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intent.putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        return intent;
    }

    private static Intent wifiOffIntent() {
        // A Wi-Fi adapter-state broadcast reporting Wi-Fi disabled, separate from the
        // network-state broadcast above.
        Intent intent = new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intent.putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
        return intent;
    }

    private List<Traffic> waitForTraffic(final int count) throws Exception {
        return waitFor(new Callable<List<Traffic>>() {
            @Override
            public List<Traffic> call() {
                // Null until at least count traffic rows exist, so waitFor keeps polling.
                ArrayList<Traffic> rows = NetworkChangeWriter.readTraffic(app, Long.MAX_VALUE);
                return rows.size() >= count ? rows : null;
            }
        });
    }

    /**
     * Runs the main looper and waits (up to 5 s) for work on the services' worker threads.
     */
    private static <T> T waitFor(Callable<T> check) throws Exception {
        // An empty list counts as not ready, just as null does; any other value is returned. One
        // last check runs before the timeout assertion fails after 5 s.
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = check.call();
            if ((value != null && !(value instanceof List)) || (value instanceof List && !((List<?>) value).isEmpty())) {
                return value;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
