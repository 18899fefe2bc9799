/*
 * Robolectric tests for the three JobScheduler jobs. Each test seeds a stored row or traffic
 * counters, plans the job so JobScheduler holds a pending JobInfo, builds the service, and calls
 * onStartJob with parameters taken from that pending job. It then polls until the job's worker
 * output appears. A ReplacementServer shared by the whole class receives uploaded logs,
 * NetworkChangeWriter reads back the rows the jobs wrote, and the pending JobInfo shows how far
 * ahead the next run was planned.
 */
package job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.PersistableBundle;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import jp.co.ixvano.areainfo.server.module.logdata.v1.NetworkTypeChange;
import jp.co.ixvano.areainfo.server.module.logdata.v1.Traffic;
import jp.co.ixvano.areainfomodule.log.logsend.LogSendJob;
import jp.co.ixvano.areainfomodule.log.networkchange.NetworkStateMonitorJob;
import jp.co.ixvano.areainfomodule.log.periodictraffic.PeriodicTrafficJob;
import jp.co.ixvano.areainfomodule.log.periodictraffic.TrafficRecorder;

import networklog.NetworkChangeWriter;
import networkplan.NetworkPlanFactory;
import networkstate.NetworkState;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import replacement.ReplacementServer;
import settings.SendSettings;
import traffic.PeriodicSettings;

@RunWith(RobolectricTestRunner.class)
public class JobsTest {

    /**
     * Set afresh before every test; every helper reads system services from it.
     */
    private Application app;

    @BeforeClass
    public static void startServer() {
        // The server runs once for the whole class, so its received-log list keeps growing across
        // tests; tests count it before acting and compare against that count.
        ReplacementServer.start();
    }

    @AfterClass
    public static void stopServer() {
        ReplacementServer.stop();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Turns off any failing mode an earlier test left on the shared server, so a send in this
        // test succeeds.
        ReplacementServer.setLogApiFailing(false);
        // An interactive screen plus an active LTE mobile network is the starting state each job
        // test assumes.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(true);
        setNetwork(ConnectivityManager.TYPE_MOBILE);
    }

    @Test
    public void logSendJobSendsTheLogsAndPlansTheNextRun() throws Exception {
        // One network-change row gives the send job something to upload, and the test later checks
        // that this row is gone.
        NetworkChangeWriter.write(app, NetworkState.capture(app));
        int received = ReplacementServer.receivedLogs().size();
        // parameters() looks up the pending job, so the job must be scheduled before it is called;
        // with nothing pending, getPendingJob returns null.
        SendSettings.getJobPlan(app).scheduleAt(0L);

        final LogSendJob job = Robolectric.buildService(LogSendJob.class).create().get();
        assertTrue(job.onStartJob(parameters(1)));
        // The job finishes first and plans its next run right after.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Returning null keeps waitFor polling; a latency still at 0 means the job has not
                // yet replaced the scheduleAt(0L) plan with its next run.
                return shadowOf(job).getIsJobFinished()
                        && jobScheduler().getPendingJob(1).getMinLatencyMillis() != 0L ? true : null;
            }
        });

        assertFalse(shadowOf(job).getIsRescheduleNeeded());
        // Exactly one new upload, the uploaded rows deleted locally, and the next run planned one
        // hour out.
        assertEquals(received + 1, ReplacementServer.receivedLogs().size());
        assertTrue(NetworkChangeWriter.readNetworkChanges(app, Long.MAX_VALUE).isEmpty());
        assertEquals(TimeUnit.HOURS.toMillis(1), jobScheduler().getPendingJob(1).getMinLatencyMillis());
    }

    @Test
    public void networkStateMonitorJobRecordsANetworkChange() throws Exception {
        // Plans job 2 so parameters(2) can find it; the job starts while setUp's mobile network is
        // active.
        NetworkPlanFactory.create(app).scheduleAt(0L);
        NetworkStateMonitorJob job = Robolectric.buildService(NetworkStateMonitorJob.class).create().get();
        assertTrue(job.onStartJob(parameters(2)));

        // Switching to Wi-Fi and broadcasting the connectivity action is the change the running
        // job must record; the row appears off the main thread, hence the polling.
        setNetwork(ConnectivityManager.TYPE_WIFI);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        List<NetworkTypeChange> rows = waitFor(new Callable<List<NetworkTypeChange>>() {
            @Override
            public List<NetworkTypeChange> call() {
                List<NetworkTypeChange> rows = NetworkChangeWriter.readNetworkChanges(app, Long.MAX_VALUE);
                return rows.isEmpty() ? null : rows;
            }
        });
        // The job is stopped only after a row is seen, so it is still running when the change
        // arrives.
        job.onStopJob(parameters(2));

        assertEquals(Integer.valueOf(3), rows.get(0).afterMobileNetworkType);
    }

    @Test
    public void periodicTrafficJobRecordsASampleAndPlansTheNextPeriod() throws Exception {
        ShadowTrafficStats.setTotalRxBytes(1000);
        ShadowTrafficStats.setMobileRxBytes(400);
        // The first sample only takes the baselines.
        TrafficRecorder.record(app, 0);
        // Between the baseline and the job's sample, mobile received bytes grow from 400 to 900,
        // so the job's row must report 500 as mobile download.
        ShadowTrafficStats.setTotalRxBytes(3000);
        ShadowTrafficStats.setMobileRxBytes(900);
        // Plans job 3 so parameters(3) has a pending JobInfo to read.
        PeriodicSettings.load(app).scheduleAt(0L);

        PeriodicTrafficJob job = Robolectric.buildService(PeriodicTrafficJob.class).create().get();
        assertTrue(job.onStartJob(parameters(3)));
        List<Traffic> rows = waitFor(new Callable<List<Traffic>>() {
            @Override
            public List<Traffic> call() {
                List<Traffic> rows = NetworkChangeWriter.readTraffic(app, Long.MAX_VALUE);
                return rows.isEmpty() ? null : rows;
            }
        });
        ((JobBase) job).onTimeout();

        // After the onTimeout call above, the job must be finished and job 3 planned 60 minutes
        // ahead; the row carries timing 0 and the 500-byte mobile delta.
        assertEquals(Integer.valueOf(0), rows.get(0).timing);
        assertEquals(Long.valueOf(500), rows.get(0).mobileDownloadTraffic);
        assertTrue(shadowOf(job).getIsJobFinished());
        assertEquals(TimeUnit.MINUTES.toMillis(60), jobScheduler().getPendingJob(3).getMinLatencyMillis());
    }

    private JobScheduler jobScheduler() {
        return (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    /**
     * The parameters JobScheduler hands the service for the pending job.
     */
    private JobParameters parameters(int jobId) {
        // Copies the pending JobInfo's id, extras and transient extras into a JobParameters built
        // by reflection; every other argument is null, 0 or false. The argument list must match a
        // JobParameters constructor in the Android version Robolectric runs, or callConstructor
        // fails at runtime. A jobId with no pending job throws NullPointerException here.
        JobInfo jobInfo = jobScheduler().getPendingJob(jobId);
        return ReflectionHelpers.callConstructor(JobParameters.class,
                ClassParameter.from(IBinder.class, null),
                ClassParameter.from(String.class, null),
                ClassParameter.from(int.class, jobInfo.getId()),
                ClassParameter.from(PersistableBundle.class, jobInfo.getExtras()),
                ClassParameter.from(Bundle.class, jobInfo.getTransientExtras()),
                ClassParameter.from(ClipData.class, null),
                ClassParameter.from(int.class, 0),
                ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false),
                ClassParameter.from(Uri[].class, null),
                ClassParameter.from(String[].class, null),
                ClassParameter.from(Network.class, null));
    }

    private void setNetwork(int type) {
        // Only a mobile network gets the LTE subtype; other types use subtype 0. The result
        // becomes the active network that ConnectivityManager reports.
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type,
                type == ConnectivityManager.TYPE_MOBILE ? TelephonyManager.NETWORK_TYPE_LTE : 0, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    /**
     * Runs the main looper and waits (up to 10 s) for the jobs' threads.
     */
    private static <T> T waitFor(Callable<T> check) throws Exception {
        // Each round first drains the main looper so broadcasts and posted work run, then calls
        // check; a non-null result ends the wait. The deadline is tested only after a failed
        // check, so one last check runs before the timeout assertion fails.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = check.call();
            if (value != null) {
                return value;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
