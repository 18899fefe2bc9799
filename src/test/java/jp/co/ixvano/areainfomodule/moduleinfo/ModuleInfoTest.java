/*
 * Robolectric tests of the module's agreement gate. The moduleinfo content provider must report
 * the version code and the agreed date kept in shared preferences. With no agreement stored,
 * SdkInitializer must start no service and schedule no log send. Once an agreement is stored, it
 * must start the network and periodic traffic services, schedule the send and register each
 * receiver once, and stopModule must undo that. The tests record the agreement by writing the
 * preference directly, so they depend on that file name and key.
 */
package jp.co.ixvano.areainfomodule.moduleinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

import jp.co.ixvano.areainfomodule.log.logsend.LogSendAlarmController;
import jp.co.ixvano.areainfomodule.log.networkchange.NetworkStateMonitorService;
import jp.co.ixvano.areainfomodule.log.periodictraffic.PeriodicTrafficService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import sdk.SdkInitializer;

@RunWith(RobolectricTestRunner.class)
public class ModuleInfoTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void providerGivesVersionAndAgreedDate() {
        Uri uri = Uri.parse("content://com.lanvivel.speedtest.areainfomodule.moduleinfo/moduleinfo");
        // With no agreement stored, the provider reports agreed_date as the string "0".
        assertEquals("0", readRow(uri)[1]);

        recordAgreement(1700000000000L);

        // This is read again after the write, so the provider is expected to pick up the stored
        // date on this query and return it as decimal text.
        String[] row = readRow(uri);
        assertEquals("16", row[0]);
        assertEquals("1700000000000", row[1]);
    }

    @Test
    public void moduleStaysStoppedWithoutAgreement() throws Exception {
        // Idling the main looper runs whatever the initialiser posted, so the broadcast below
        // meets the module in its settled state.
        SdkInitializer.initialize(app);
        shadowOf(Looper.getMainLooper()).idle();
        // the charger arms no quick send while the module is stopped
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        shadowOf(Looper.getMainLooper()).idle();

        // Each check covers a separate path: no service start, no schedule in the controller, and
        // no alarm at all in AlarmManager.
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(LogSendAlarmController.getInstance(app).isScheduled());
        assertNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
    }

    @Test
    public void moduleStartsOnceAgreementIsRecordedAndStopUndoesIt() throws Exception {
        // The application's own start, made before the agreement, is handled first.
        shadowOf(Looper.getMainLooper()).idle();
        recordAgreement(System.currentTimeMillis());

        SdkInitializer.initialize(app);
        // The priority check runs on the receiver's own thread.
        ShadowApplication shadowApp = shadowOf(app);
        // A set is used because Robolectric's getNextStartedService removes each intent it returns
        // and a service may be started more than once, so only distinct class names count.
        Set<String> started = new HashSet<>();
        // The loop polls for up to 5 seconds until two distinct services have started and the send
        // is scheduled; if time runs out, the asserts below report what is missing.
        long end = System.currentTimeMillis() + 5000;
        while ((started.size() < 2 || !LogSendAlarmController.getInstance(app).isScheduled())
                && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowApp.getNextStartedService();
            if (intent != null) {
                started.add(intent.getComponent().getClassName());
            } else {
                // Nothing is queued yet, so the loop gives the other thread 20 ms before idling
                // the looper again.
                Thread.sleep(20);
            }
        }

        assertTrue(started.contains(NetworkStateMonitorService.class.getName()));
        assertTrue(started.contains(PeriodicTrafficService.class.getName()));
        assertTrue(LogSendAlarmController.getInstance(app).isScheduled());
        // Exactly one receiver per action is expected; a second registration of the same action
        // would make the count 2.
        assertEquals(1, shadowApp.getReceiversForIntent(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)).size());
        assertEquals(1, shadowApp.getReceiversForIntent(new Intent(Intent.ACTION_POWER_CONNECTED)).size());

        // Stopping must cancel the send schedule and unregister both receivers registered above.
        ModuleController.getInstance(app).stopModule();

        assertFalse(LogSendAlarmController.getInstance(app).isScheduled());
        assertTrue(shadowApp.getReceiversForIntent(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)).isEmpty());
        assertTrue(shadowApp.getReceiversForIntent(new Intent(Intent.ACTION_POWER_CONNECTED)).isEmpty());
    }

    private String[] readRow(Uri uri) {
        Cursor cursor = app.getContentResolver().query(uri, null, null, null, null);
        // A first row must exist, and getColumnIndexOrThrow fails the test if either column name
        // is absent; the result is {version code, agreed date}.
        assertTrue(cursor.moveToFirst());
        String[] row = {cursor.getString(cursor.getColumnIndexOrThrow("module_version_code")),
                cursor.getString(cursor.getColumnIndexOrThrow("agreed_date"))};
        cursor.close();
        return row;
    }

    /**
     * This stores the date under agreedDate in the agreement preference file (mode 0, private). It
     * uses commit, so the write has finished before the caller queries or initialises.
     */
    private void recordAgreement(long date) {
        app.getSharedPreferences("jp.co.ixvano.areainfomodule.agreement_preference", 0).edit()
                .putLong("agreedDate", date).commit();
    }
}
