/*
 * Records traffic samples from a JobBase job through TrafficRecorder, with a state code: 0 from
 * the job worker, 2 when the screen turns on, and 1 when it turns off. prepare creates a
 * ScreenMonitor and a TrafficScheduler on the job's handler, onStartJob starts both, and onPreStop
 * and onTimeout stop both. The period comes from PeriodicSettings, and the Runner reports success
 * only for a positive period.
 */
package jp.co.ixvano.areainfomodule.log.periodictraffic;

import traffic.PeriodicSettings;
import traffic.TrafficScheduler;

import android.app.job.JobParameters;
import android.os.Handler;
import android.os.Looper;

import job.JobBase;
import job.JobPlan;
import job.JobResult;
import job.JobWorker;

import common.ScreenMonitor;

import jp.co.ixvano.areainfomodule.log.util.Logger;

public class PeriodicTrafficJob extends JobBase {
    private static final String TAG = PeriodicTrafficJob.class.getSimpleName();
    private TrafficScheduler trafficScheduler;
    private ScreenMonitor screenMonitor;

    public PeriodicTrafficJob() {
        // One worker, run when the job starts, records a periodic sample.
        super(TAG, true, null, 1);
    }

    @Override
    protected Runner createRunner(JobParameters params) {
        return createTask();
    }

    /**
     * Successful results are not logged; only a failure's message is written.
     */
    protected void logResult(JobResult jobResult) {
        if (jobResult.isSuccess()) {
            return;
        }
        Logger.info(TAG, jobResult.getMessage());
    }

    @Override
    protected void prepare(JobParameters params, Handler handler) {
        createScreenMonitor(handler);
        createScheduler(handler);
    }

    @Override
    protected JobPlan createPlan() {
        return PeriodicSettings.load(context);
    }

    @Override
    protected Long getPeriod() {
        // Each call loads the settings again through createPlan, twice per call. A missing plan
        // yields a null period.
        return createPlan() == null ? null : ((PeriodicSettings) createPlan()).getIntervalMillis();
    }

    private void createScreenMonitor(Handler handler) {
        screenMonitor = new ScreenMonitor(context);
        screenMonitor.register(new ScreenMonitor.Listener() {
            @Override
            public void onScreenStateChanged(boolean isScreenOn) {
                Logger.info(TAG, "onScreenStateChange(isScreenOn=" +  isScreenOn + ") main=" +
                        (Looper.myLooper() == Looper.getMainLooper()));

                int screenState;
                if(isScreenOn) {
                    screenState = 2;
                } else {
                    screenState = 1;
                }
                // Runs on the handler given to prepare, so screen samples are recorded on that
                // handler's thread.
                TrafficRecorder.record(context, screenState);
            }
        }, handler);
    }

    private void stopScreenMonitor() {
        if (screenMonitor != null) {
            screenMonitor.stop();
            // Cleared after stopping, so a later start is a no-op until prepare creates a new
            // monitor. The scheduler field is not cleared this way.
            screenMonitor = null;
        }
    }

    private void startScreenMonitor() {
        if (screenMonitor != null) {
            screenMonitor.start();
        }
    }

    private void createScheduler(Handler handler) {
        trafficScheduler = new TrafficScheduler(context, handler);
    }

    private void startScheduler() {
        if (trafficScheduler != null) {
            trafficScheduler.start();
        }
    }

    private void stopScheduler() {
        if (trafficScheduler != null) {
            trafficScheduler.stop();
        }
    }

    private Runner createTask() {
        return new Runner() {
            @Override
            public JobResult run() {
                // Starts as a failure and becomes a success only for a positive period. For
                // example, a period of 0 or null returns failure with that period set, while
                // 60,000 returns success carrying 60,000.
                JobResult result = new JobResult(false, TAG);
                Long period = getPeriod();
                result.setPeriod(period);
                if (period == null || period <= 0) {
                    Logger.info(TAG, "We cant start service, because periodic interval is wrong. periodicInterval=" + period);
                } else {
                    result = new JobResult(true, TAG);
                    result.setPeriod(period);
                }
                return result;
            }
        };
    }

    @Override
    protected JobWorker createWorker(JobParameters params){
        return new JobWorker(TAG + ":child", params){
            @Override
            public void run(){
                // The base worker runs first, and then a state-0 sample is recorded.
                super.run();
                TrafficRecorder.record(context, 0);
                JobResult jr = new JobResult(true);
                jr.setTag(TAG);
                logResult(jr);
            }
        };
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        boolean jobGoesOn = super.onStartJob(params);
        // The monitor and scheduler are started whatever value the base class returns.
        startScreenMonitor();
        startScheduler();
        return jobGoesOn;
    }

    @Override
    protected boolean onPreStop(JobParameters params) {
        // Both stop hooks stop the scheduler before the screen monitor.
        stopScheduler();
        stopScreenMonitor();
        return false;
    }

    @Override
    protected void onTimeout() {
        Logger.info(TAG, "onTimeout timeout=" + getTimeout());
        stopScheduler();
        stopScreenMonitor();
        // The timeout path also finishes the job, which onPreStop leaves to the caller.
        finish(false);
    }
}
