/*
 * Drives the measure tab, SpeedTestFragment, through whole measurements against ReplacementServer,
 * which starts once for the whole class. Each test adds a fresh fragment to a plain
 * FragmentActivity and resets the tab's static tap timer. It also sends a connectivity broadcast
 * so the tab has read the network state. Most tests then click Start and use runUntil to turn the
 * main looper while background threads talk to the server. They stop when a dialog, notice tag,
 * profile state or result id shows the outcome. Other tests serve the protocol class from a
 * hand-written server socket, or feed the tab readings with set text, lifecycle changes and a
 * re-created activity.
 */
package com.lanvivel.speedtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;

import app.history.MeasureHistoryDao;
import app.history.MeasureRecord;
import app.history.MeasureState;
import app.speedtest.dialog.SpeedResultDialog;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import replacement.ReplacementServer;

/** The measure tab against the replacement speed-test server, hosted in a plain FragmentActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SpeedTestApplication.class)
public class SpeedTestFragmentTest {
    /**
     * The host activity, rebuilt for each test in showTab.
     */
    private FragmentActivity activity;
    private SpeedTestFragment fragment;
    /**
     * The application's settings object: the tab and the protocol fill it during a run, and the
     * tests read it back.
     */
    private NetworkProfile profile;

    @BeforeClass
    public static void startServer() {
        // One server runs for the whole class, so a test that stops it must start it again before
        // it ends.
        ReplacementServer.start();
    }

    @AfterClass
    public static void stopServer() {
        ReplacementServer.stop();
    }

    @Before
    public void showTab() {
        Application application = RuntimeEnvironment.getApplication();
        // Granted before the tab is added, so its start-up can read phone state and location at
        // once.
        shadowOf(application).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        profile = ((SpeedTestApplication) application).getSettings();
        // The tab drops taps within a second of the last one, across instances: each test starts afresh.
        ReflectionHelpers.setStaticField(SpeedTestFragment.class, "lastClickTime", 0L);
        // setup runs create, start and resume, so the fragment added next reaches the resumed
        // state.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        fragment = new SpeedTestFragment();
        // commitNow attaches the fragment and builds its view synchronously, so findViewById works
        // right after.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // The connectivity broadcast is sticky on a device: the tab's receiver hears it when it registers.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void measurementSavesHistoryAndShowsResult() {
        // On LTE, with a signal reported through the phone listener before Start
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // The data network type is set before the broadcast, so the tab re-reads it as LTE and
        // starts its phone listener.
        shadowOf(telephony).setDataNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // CellSignalStrengthLte takes rssi, rsrp, rsrq, rssnr, cqi and timing advance, so this
        // reading has an RSRP of -96, the value checked below in the saved row and in the radio
        // report.
        shadowOf(telephony).setSignalStrength(new SignalStrength(new CellSignalStrengthCdma(), new CellSignalStrengthGsm(),
                new CellSignalStrengthWcdma(), new CellSignalStrengthTdscdma(),
                new CellSignalStrengthLte(-70, -96, -10, 10, 5, 1), new CellSignalStrengthNr()));
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.measureStartButton).performClick();
        FragmentManager fm = activity.getSupportFragmentManager();
        // The run goes on in background threads, and the result dialog appearing marks its end.
        runUntil(() -> find(fm, SpeedResultDialog.class) != null);

        assertTrue(profile.downloadSpeed > 0);
        assertTrue(profile.uploadSpeed > 0);
        // The finished measurement has written exactly one history row, with the same speeds as
        // the profile.
        List<MeasureRecord> rows = new MeasureHistoryDao(activity).getAllMeasureHistory();
        assertEquals(1, rows.size());
        assertEquals(profile.downloadSpeed, rows.get(0).getDownSpeed());
        assertEquals(profile.uploadSpeed, rows.get(0).getUpSpeed());
        // Signal type 2 and RSRP -96 come from the LTE network type and the reading set before
        // Start.
        assertEquals(2, rows.get(0).getSignalType());
        assertEquals(-96, rows.get(0).getRsrp());
        List<String> radio = ReplacementServer.radioReports();
        // The last radio report sent to the server carries the same RSRP as its average.
        assertTrue(radio.get(radio.size() - 1).contains("<signal_strength_rsrp>\n<average>-96</average>"));
        Dialog result = find(fm, SpeedResultDialog.class).getDialog();
        String shown = ((TextView) result.findViewById(R.id.downloadSpeedValue)).getText().toString();
        // The dialog shows the download speed divided by 10^6 with two decimals in US format; for
        // example, 23456789 shows as "23.46".
        assertEquals(String.format(Locale.US, "%.02f", profile.downloadSpeed / 1E06), shown);
        // No error notice (tag notice2) was opened during a successful run.
        assertNull(fm.findFragmentByTag("notice2"));
        // The banner text under key "A-A" in the loaded config is the one shown on the tab.
        String banner = ((AppSettings.Banner) ((SpeedTestApplication) activity.getApplication()).getConfig().banners.get("A-A")).text;
        assertTrue(banner.length() > 0);
        assertEquals(banner, ((TextView) activity.findViewById(R.id.measureBannerText)).getText().toString());

        // The star rating is saved to the row; Share opens the share dialog, which sends the share text.
        ((RatingBar) result.findViewById(R.id.ratingBar)).setRating(4);
        // Save writes the chosen four stars into the row that is already stored.
        result.findViewById(R.id.btnSave).performClick();
        assertEquals(4, ((MeasureRecord) new MeasureHistoryDao(activity).getAllMeasureHistory().get(0)).getSatisfactionStar());
        result.findViewById(R.id.shareMeasureResult).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The share dialog's window carries the full-screen flag.
        assertTrue((find(fm, SpeedResultDialog.ShareDialog.class).getDialog().getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // The Twitter button starts an activity whose data is the tweet link.
        find(fm, SpeedResultDialog.ShareDialog.class).getDialog().findViewById(R.id.shareDialogTwitter).performClick();
        Intent tweet = shadowOf(activity).getNextStartedActivity();
        String text = ((SpeedTestApplication) activity.getApplication()).getShareText(1);
        // The tweet link is the share text for index 1, URL-encoded and placed after text=.
        assertEquals("http://twitter.com/intent/tweet?text=" + URLEncoder.encode(text), tweet.getDataString());
    }

    @Test
    public void aFailedTestEndsInTheErrorNoticeWithNoLoadingBoxLeft() {
        // With the server down the connection fails; the finally block restarts the server for the
        // tests that follow.
        ReplacementServer.stop();
        try {
            activity.findViewById(R.id.measureStartButton).performClick();
            FragmentManager fm = activity.getSupportFragmentManager();
            runUntil(() -> fm.findFragmentByTag("notice2") != null);
            // Idles once more so pending fragment transactions are applied before the other
            // notices are checked to be absent.
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(fm.findFragmentByTag("notice3"));
            assertNull(fm.findFragmentByTag("notice11"));
            // Start can be pressed again after the failure.
            assertTrue(activity.findViewById(R.id.measureStartButton).isEnabled());
        } finally {
            ReplacementServer.start();
        }
    }

    @Test
    public void cancelFromCountdownStopsTheTest() throws IOException {
        // Four measurements already on the server put this one in the queue, so the countdown opens.
        List<Socket> others = new ArrayList<>();
        try {
            // Each register call leaves an open connection that has read its 44 bytes, so it keeps
            // its place until it is closed in finally.
            for (int i = 0; i < 4; i++) {
                others.add(register());
            }
            activity.findViewById(R.id.measureStartButton).performClick();
            FragmentManager fm = activity.getSupportFragmentManager();
            runUntil(() -> find(fm, SpeedTestFragment.ProgressDialogFragment.class) != null);
            // Remembered before cancelling, so the wait below can tell when both ends of the run
            // have been handled.
            int resultId = profile.resultId;

            find(fm, SpeedTestFragment.ProgressDialogFragment.class).getDialog().findViewById(R.id.countdownCancel).performClick();
            // The click ends the run on screen; the protocol's own end (message 801) follows.
            runUntil(() -> profile.resultId == resultId + 2);

            // Nothing of the run is left: no countdown, no result, no error notice and no history
            // row.
            assertNull(find(fm, SpeedTestFragment.ProgressDialogFragment.class));
            assertNull(find(fm, SpeedResultDialog.class));
            assertNull(fm.findFragmentByTag("notice2"));
            assertEquals(0, new MeasureHistoryDao(activity).getCountMeasureHistory());
            assertTrue(activity.findViewById(R.id.measureStartButton).isEnabled());
        } finally {
            for (Socket socket : others) {
                socket.close();
            }
        }
    }

    @Test
    public void networkChangeStopsTheTest() {
        activity.findViewById(R.id.measureStartButton).performClick();
        // Waits until the protocol is measuring, so the network change lands mid-run.
        runUntil(() -> profile.measureState == MeasureState.MEASURING);
        int resultId = profile.resultId;

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network becomes connected Wi-Fi, and the broadcast that follows tells the tab
        // the network changed.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // One step of resultId marks the stop.
        runUntil(() -> profile.resultId == resultId + 1);

        FragmentManager fm = activity.getSupportFragmentManager();
        // The tab answers with notice8, drops back to NOT_PREPARED and saves no row.
        assertNotNull(fm.findFragmentByTag("notice8"));
        assertNull(find(fm, SpeedResultDialog.class));
        assertEquals(MeasureState.NOT_PREPARED, profile.measureState);
        assertEquals(0, new MeasureHistoryDao(activity).getCountMeasureHistory());
    }

    @Test
    public void aRegisterReplySplitAcrossSegmentsKeepsTheTestInStep() throws Exception {
        // Port 0 lets the system pick a free port; the backlog of 2 fits the two connections the
        // client opens, first for pings, then for the measurement.
        try (ServerSocket server = new ServerSocket(0, 2, InetAddress.getByName(ReplacementServer.HOST))) {
            AppSettings settings = parameters(server.getLocalPort());
            // The protocol runs on its own thread because it blocks on the socket that this test
            // serves.
            Thread test = new Thread(() -> new SpeedTestProtocol(null).start(settings, new NetworkProfile()));
            test.start();
            // The first connection serves only the pings and is closed when the loop ends.
            try (Socket probe = server.accept()) {
                DataInputStream in = new DataInputStream(probe.getInputStream());
                DataOutputStream out = new DataOutputStream(probe.getOutputStream());
                // Each ping is read as an 8 and one more int, and answered with two ints, as many
                // times as pingCount says.
                for (int i = 0; i < settings.pingCount; i++) {
                    assertEquals(8, in.readInt());
                    in.readInt();
                    out.writeInt(0x80000008);
                    out.writeInt(0);
                    out.flush();
                }
            }
            try (Socket socket = server.accept()) {
                // With no delay each write goes out at once; the 30 s read timeout ends the test
                // if the client stalls.
                socket.setTcpNoDelay(true);
                socket.setSoTimeout(30_000);
                DataInputStream in = new DataInputStream(socket.getInputStream());
                OutputStream out = socket.getOutputStream();
                // The client's register request is 40 bytes, the same 4 + 4 + 32 that register()
                // below writes.
                assertEquals(40, in.readNBytes(40).length);
                // The register reply comes in two segments, the 16 key bytes split between them, then a status of 0.
                out.write(ByteBuffer.allocate(24).putInt(0x80000001).putInt(24).putInt(0).putInt(0).putLong(1).array());
                out.flush();
                // The 200 ms pause makes the first 24 bytes (a 16-byte header and 8 key bytes)
                // arrive alone, so the client has to gather its 16 key bytes across two reads.
                Thread.sleep(200);
                // These 20 bytes are the last 8 key bytes, then a 12-byte status message whose
                // last int is the status 0.
                out.write(ByteBuffer.allocate(20).putLong(2).putInt(0x80000002).putInt(4).putInt(0).array());
                out.flush();
                // The client reads the status as such and goes on to ask for the download.
                assertEquals(5, in.readInt());
            }
            // join waits for the protocol thread to return before the try block closes the server
            // socket.
            test.join();
        }
    }

    @Test
    public void namesWithMarkupReachTheServerInWellFormedReports() throws Exception {
        // On the Wi-Fi spot "Tom & Jerry's <cafe>", after a test on an MVNO line of the operator "AT&T"
        profile.networkOperatorName = "AT&T";
        // The names hold &, ' and < >, which the reports must escape to stay well-formed XML.
        profile.wifiSsid = "Tom & Jerry's <cafe>";
        profile.m_RadioState.running = true;
        profile.m_RadioState.radioType = 5;
        // Runs the protocol directly on the test thread against the class server's speed-test
        // port.
        new SpeedTestProtocol(null).start(parameters(ReplacementServer.SPEED_TEST_PORT), profile);

        List<String> results = ReplacementServer.resultReports();
        List<String> radio = ReplacementServer.radioReports();
        // Parsing fails on unescaped markup, and the parsed text equals the original names.
        assertEquals("AT&T", xml(results.get(results.size() - 1)).getElementsByTagName("operator").item(0).getTextContent());
        assertEquals("Tom & Jerry's <cafe>", xml(radio.get(radio.size() - 1)).getElementsByTagName("ssid").item(0).getTextContent());
    }

    /** The replacement server's test parameters, its interface at the given port. */
    private static AppSettings parameters(int port) throws Exception {
        AppSettings settings = new AppSettings();
        // Reads the test parameters from the XML file, then points the first interface of the
        // first server at the given port.
        new XmlConfigParser().parse(settings, new File("stubs/server/data/parameter.xml"));
        settings.servers.get(0).interfaces.get(0).port = port;
        return settings;
    }

    private static Document xml(String text) throws Exception {
        // Parses a report string into a DOM document; it throws if the text is not well-formed.
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(text)));
    }

    @Test
    public void aResultTheHistoryCannotTakeIsReported() {
        // The history table lacks the row's columns, so the insert at the end of the test fails.
        File database = activity.getDatabasePath("rbbspeedtest.sqlite");
        // The databases directory may not exist before the app opens its first database.
        database.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(database, null);
        db.execSQL("CREATE TABLE measurehistory (ID INTEGER PRIMARY KEY AUTOINCREMENT)");
        db.setVersion(4);
        db.close();
        activity.findViewById(R.id.measureStartButton).performClick();
        runUntil(() -> find(activity.getSupportFragmentManager(), SpeedResultDialog.class) != null);
        // The user is told through a toast, and the result dialog still opens.
        assertEquals("計測データを保存できませんでした。", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signalReadingsKeptAndShown() {
        // On LTE, a reading in the older text layout (LTE signal, RSRP and RSRQ at tokens 8 to 10) keeps its values
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setDataNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        TextView signal = activity.findViewById(R.id.measureSignalText);
        // Counting the label as token 0, tokens 8 to 10 here are 25, -96 and -10; the kept
        // strength -63 equals 2 × 25 − 113, and the text shown is the RSRP.
        shadowOf(telephony).setSignalStrength(reading("SignalStrength: 99 0 -120 -160 -120 -1 -1 25 -96 -10 300 2147483647 gsm|lte"));
        assertEquals(-63, profile.m_RadioState.signalStrength);
        assertEquals(-96, profile.m_RadioState.rsrp);
        assertEquals(-10, profile.m_RadioState.rsrq);
        assertEquals("-96", signal.getText().toString());
        assertEquals(View.VISIBLE, signal.getVisibility());

        // a reading with no values hides the signal; the next one shows it again
        shadowOf(telephony).setSignalStrength(reading("SignalStrength:"));
        assertEquals(View.GONE, signal.getVisibility());
        shadowOf(telephony).setSignalStrength(reading("SignalStrength: 99 0 -120 -160 -120 -1 -1 20 -101 -12 300 2147483647 gsm|lte"));
        assertEquals(View.VISIBLE, signal.getVisibility());
        assertEquals("-101", signal.getText().toString());

        // On EVDO, a short reading is no reading
        shadowOf(telephony).setDataNetworkType(TelephonyManager.NETWORK_TYPE_EVDO_A);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // Two values after the label are too few for an EVDO reading, so the signal is hidden.
        shadowOf(telephony).setSignalStrength(reading("SignalStrength: 99 0"));
        assertEquals(View.GONE, signal.getVisibility());
    }

    @Test
    public void phoneListenerFollowsTheTabThroughPauseResumeAndRemoval() {
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setDataNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // Once the network is LTE, the telephony manager's listener is the tab's own.
        assertEquals(fragment.phoneStateListener, shadowOf(telephony).getListener());
        assertTrue(shadowOf(telephony).getEventFlags() != 0);

        // Paused, the tab stops listening; resumed, it listens again.
        FragmentManager fm = activity.getSupportFragmentManager();
        // setMaxLifecycle to STARTED pauses the fragment without removing it; RESUMED resumes it.
        fm.beginTransaction().setMaxLifecycle(fragment, Lifecycle.State.STARTED).commitNow();
        // Zero event flags mean the tab listens to nothing while paused.
        assertEquals(0, shadowOf(telephony).getEventFlags());
        fm.beginTransaction().setMaxLifecycle(fragment, Lifecycle.State.RESUMED).commitNow();
        assertTrue(shadowOf(telephony).getEventFlags() != 0);

        // A network change while paused listens again; removing the tab ends it.
        fm.beginTransaction().setMaxLifecycle(fragment, Lifecycle.State.STARTED).commitNow();
        shadowOf(telephony).setDataNetworkType(TelephonyManager.NETWORK_TYPE_HSPA);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // The broadcast registers the listener again even though the tab is only started.
        assertTrue(shadowOf(telephony).getEventFlags() != 0);
        fm.beginTransaction().remove(fragment).commitNow();
        // Removing the fragment clears the listener's events.
        assertEquals(0, shadowOf(telephony).getEventFlags());
    }

    @Test
    public void resultShownThreeSecondsAfterTheEndWithoutHoldingTheScreen() {
        // measured marks a finished run, so onMeasureDone has a result to show.
        profile.measured = true;
        long start = System.currentTimeMillis();
        fragment.onMeasureDone();
        // onMeasureDone returns in under 2 s, so it does not wait out the delay on the calling
        // thread.
        assertTrue(System.currentTimeMillis() - start < 2000);
        FragmentManager fm = activity.getSupportFragmentManager();
        // Running only the work that is due now leaves the delayed dialog unshown.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(find(fm, SpeedResultDialog.class));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNotNull(find(fm, SpeedResultDialog.class));
    }

    @Test
    public void countdownReturnsAfterRotationAndItsCancelWorks() throws IOException {
        List<Socket> others = new ArrayList<>();
        try {
            // Four held places make this run wait, so the countdown dialog opens.
            for (int i = 0; i < 4; i++) {
                others.add(register());
            }
            activity.findViewById(R.id.measureStartButton).performClick();
            runUntil(() -> find(activity.getSupportFragmentManager(), SpeedTestFragment.ProgressDialogFragment.class) != null);

            // The activity is re-created as on a rotation, the fragment manager bringing back the countdown.
            ActivityController<?> controller = ReflectionHelpers.getField(shadowOf(activity), "controller");
            controller.recreate();
            shadowOf(Looper.getMainLooper()).idle();
            FragmentActivity rotated = (FragmentActivity) controller.get();
            FragmentManager fm = rotated.getSupportFragmentManager();
            // The countdown is looked up in the new activity's fragment manager, which restored
            // it.
            SpeedTestFragment.ProgressDialogFragment countdown = find(fm, SpeedTestFragment.ProgressDialogFragment.class);
            assertNotNull(countdown);
            countdown.getDialog().findViewById(R.id.countdownCancel).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // After cancel, the countdown is gone and Start is enabled on the new activity.
            assertNull(find(fm, SpeedTestFragment.ProgressDialogFragment.class));
            assertTrue(rotated.findViewById(R.id.measureStartButton).isEnabled());
        } finally {
            for (Socket socket : others) {
                socket.close();
            }
        }
    }

    /** A signal reading whose text is the given one, as older systems wrote it. */
    private static SignalStrength reading(String text) {
        // SignalStrength is subclassed only to set toString, since the tab reads these readings as
        // text.
        return new SignalStrength() {
            @Override
            public String toString() {
                return text;
            }
        };
    }

    /** Registers a raw client (command 1) and reads the reply and first status, so it holds a place. */
    private static Socket register() throws IOException {
        // Command 1 and length 32, followed by eight zero ints: 4 + 4 + 32 = 40 bytes.
        Socket socket = new Socket(ReplacementServer.HOST, ReplacementServer.SPEED_TEST_PORT);
        DataOutputStream out = new DataOutputStream(socket.getOutputStream());
        out.writeInt(1);
        out.writeInt(32);
        for (int i = 0; i < 8; i++) {
            out.writeInt(0);
        }
        out.flush();
        // The 44 bytes are the register reply and the first status, the same 24 + 20 that the
        // split-segment test writes.
        assertEquals(44, socket.getInputStream().readNBytes(44).length);
        return socket;
    }

    private static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        for (Fragment fragment : fm.getFragments()) {
            // Only added fragments count, so one that is being removed or is not yet attached
            // reads as absent; the first match wins.
            if (type.isInstance(fragment) && fragment.isAdded()) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    /** Runs the main looper while the test and download threads work, until the condition holds. */
    private static void runUntil(BooleanSupplier condition) {
        // The deadline is 60 s of wall time; each round runs 20 ms of looper time, then sleeps 20
        // ms so background threads can progress.
        long end = System.currentTimeMillis() + 60_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // idleFor advances the paused main looper's clock, so delayed work posted to it runs.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
