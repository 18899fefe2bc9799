/*
 * Robolectric tests for alarm-driven log sending. A charging broadcast arms a short alarm, the
 * alarm receiver starts LogSendService, and the service zips the stored logs, posts them to the
 * shared ReplacementServer and arms the next alarm. Other tests cover the backoff after failed
 * sends with removal of old rows, and a UDP round-trip measurement whose results reach the server
 * through the same service. Services are created with Robolectric and onHandleIntent is called
 * directly, so sends finish before the assertions, and uploaded zips are unpacked into CSV text by
 * entry name.
 */
package jp.co.ixvano.areainfomodule.log.logsend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import jp.co.ixvano.areainfo.server.module.logdata.v1.Traffic;
import jp.co.ixvano.areainfomodule.log.udprtt.UdpRttIntentService;
import jp.co.ixvano.areainfomodule.moduleinfo.ModuleController;

import networklog.NetworkChangeWriter;
import networkstate.NetworkState;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

import o6.AlarmReceiver;
import replacement.ReplacementServer;
import sender.AlarmHelper;

@RunWith(RobolectricTestRunner.class)
public class LogSendTest {
    /**
     * Backoff step after a failed send; a second failure in a row doubles it.
     */
    private static final long FIFTEEN_MINUTES = TimeUnit.MINUTES.toMillis(15);

    private Application app;

    @BeforeClass
    public static void startServer() {
        ReplacementServer.start();
    }

    @AfterClass
    public static void stopServer() {
        ReplacementServer.stop();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Clears the static singleton so each test gets a controller with no alarm state from
        // earlier tests; the field name must match the one in LogSendAlarmController.
        ReflectionHelpers.setStaticField(LogSendAlarmController.class, "instance", null);
        ReplacementServer.setLogApiFailing(false);
        // An active LTE mobile connection for every test.
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    @Test
    public void chargingAlarmSendsTheLogsAndSetsTheNextAlarm() throws Exception {
        NetworkChangeWriter.write(app, NetworkState.capture(app));
        NetworkChangeWriter.writeTraffic(app, traffic(System.currentTimeMillis()));
        // The server count is taken before sending, since the server's received list spans every
        // test in the class.
        int received = ReplacementServer.receivedLogs().size();
        ModuleController.getInstance(app).startModule(false);
        // Clearing the services started so far makes getNextStartedService below return only the
        // one the alarm receiver starts.
        shadowOf(app).clearStartedServices();

        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlarmManager.ScheduledAlarm quick = shadowOf(alarmManager()).peekNextScheduledAlarm();
        // Plugging in power arms a quick alarm about 30 s ahead, checked within 1 s.
        assertEquals(30000L, quick.getTriggerAtMs() - System.currentTimeMillis(), 1000L);

        // The alarm receiver is invoked directly instead of waiting for the alarm, and it must
        // start LogSendService.
        new LogSendAlarmController.LogSendAlarmReceiver().onReceive(app, new Intent(AlarmReceiver.ACTION_ALARM));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LogSendService.class.getName(), started.getComponent().getClassName());
        // onHandleIntent runs on the test thread, so the upload and local cleanup are done when it
        // returns.
        Robolectric.buildService(LogSendService.class, started).create().get().onHandleIntent(started);

        assertEquals(received + 1, ReplacementServer.receivedLogs().size());
        Map<String, String> log = unzip(ReplacementServer.receivedLogs().get(received));
        assertEquals(1, lines(log.get("network_type_change.csv")));
        assertEquals(1, lines(log.get("traffic.csv")));
        // The traffic line holds the operator name, one empty column and the 1000 download bytes
        // set by traffic().
        assertTrue(log.get("traffic.csv").contains(",Carrier,,1000,"));
        assertTrue(NetworkChangeWriter.readTraffic(app, Long.MAX_VALUE).isEmpty());
        assertTrue(NetworkChangeWriter.readNetworkChanges(app, Long.MAX_VALUE).isEmpty());
        // The next alarm is the server's sendLogTime (one hour) from now.
        assertEquals(TimeUnit.HOURS.toMillis(1), nextAlarmDelay(), 5000L);
        assertTrue(LogSendAlarmController.getInstance(app).isScheduled());
        // The wake lock taken for the send must have been released.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void failingSendBacksOffAndDropsLogsOlderThanAWeek() {
        ReplacementServer.setLogApiFailing(true);
        long now = System.currentTimeMillis();
        // With the server failing, one 8-day-old row and one current row are stored.
        NetworkChangeWriter.writeTraffic(app, traffic(now - TimeUnit.DAYS.toMillis(8)));
        NetworkChangeWriter.writeTraffic(app, traffic(now));
        LogSendService service = Robolectric.buildService(LogSendService.class).create().get();

        service.onHandleIntent(new Intent(app, LogSendService.class));
        // The first failure waits 15 minutes and the second 30; AlarmHelper also keeps the
        // 30-minute interval, and only the current row survives.
        assertEquals(FIFTEEN_MINUTES, nextAlarmDelay(), 5000L);
        service.onHandleIntent(new Intent(app, LogSendService.class));
        assertEquals(2 * FIFTEEN_MINUTES, nextAlarmDelay(), 5000L);
        assertEquals(2 * FIFTEEN_MINUTES, AlarmHelper.getSendInterval(app));
        assertEquals(1, NetworkChangeWriter.readTraffic(app, Long.MAX_VALUE).size());

        // A send that works again clears the backoff.
        ReplacementServer.setLogApiFailing(false);
        service.onHandleIntent(new Intent(app, LogSendService.class));
        // A working send resets the stored interval to 0 and returns to the one-hour send time.
        assertEquals(0L, AlarmHelper.getSendInterval(app));
        assertEquals(TimeUnit.HOURS.toMillis(1), nextAlarmDelay(), 5000L);
    }

    @Test
    public void udpRoundTripIsRecordedAndSent() throws Exception {
        int received = ReplacementServer.receivedLogs().size();
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(35.5);
        location.setLongitude(139.5);

        // The helper starts UdpRttIntentService with the location and package name, and that
        // intent is then run as a real start command.
        UdpRttIntentService.start(app, location, "com.example.app");
        Intent udpRtt = shadowOf(app).getNextStartedService();
        Robolectric.buildService(UdpRttIntentService.class, udpRtt).create().startCommand(0, 1);
        // The measurement starts LogSendService from its own work, so the test polls for it.
        Intent started = waitForStartedService();
        assertEquals(LogSendService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(LogSendService.class, started).create().get().onHandleIntent(started);

        assertEquals(received + 1, ReplacementServer.receivedLogs().size());
        Map<String, String> log = unzip(ReplacementServer.receivedLogs().get(received));
        // Splitting with limit -1 keeps trailing empty columns, so the fixed indexes below stay
        // valid.
        String[] result = log.get("udp_rtt_result.csv").trim().split(",", -1);
        assertEquals("0", result[4]);
        assertEquals("com.example.app", result[5]);
        assertEquals("10", result[6]);
        assertEquals("10", result[7]);
        assertEquals("35.5", result[11]);
        // udp_rtt.csv must hold ten lines, and its first line begins with the result row's first
        // column followed by 0, which ties the two files together.
        assertEquals(10, lines(log.get("udp_rtt.csv")));
        assertTrue(log.get("udp_rtt.csv").startsWith(result[0] + ",0,"));
    }

    private Intent waitForStartedService() throws InterruptedException {
        // Polls for up to 10 s, running the main looper each round, until a started service is
        // recorded.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(app).getNextStartedService();
            if (intent != null) {
                return intent;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    private AlarmManager alarmManager() {
        return (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    }

    private long nextAlarmDelay() {
        // Delay until the alarm the shadow reports next, measured from now; callers compare with a
        // tolerance because time passes between scheduling and this read.
        return shadowOf(alarmManager()).peekNextScheduledAlarm().getTriggerAtMs() - System.currentTimeMillis();
    }

    private static Traffic traffic(long measureDate) {
        // Sets only measureDate, the operator name, a mobile download of 1000 and timing 0; other
        // fields stay null.
        Traffic traffic = new Traffic();
        traffic.measureDate = measureDate;
        traffic.operatorName = "Carrier";
        traffic.mobileDownloadTraffic = 1000L;
        traffic.timing = 0;
        return traffic;
    }

    private static int lines(String text) {
        // Counts lines after trimming, so empty text still gives 1; a zip without the named entry
        // yields null text, which throws here.
        return text.trim().split("\n").length;
    }

    private static Map<String, String> unzip(File file) throws IOException {
        Map<String, String> entries = new HashMap<>();
        // Each entry's bytes are read to the end of that entry and decoded as UTF-8; if a name
        // appears twice, its last content is kept.
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(file))) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                entries.put(entry.getName(), new String(zip.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        return entries;
    }
}
