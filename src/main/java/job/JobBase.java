/*
 * Drives one run of a JobScheduler job from onStartJob until either finish or onStopJob.
 * onStartJob rebuilds the run's state (parameters, flags, handler thread, executor) and arms a
 * main-thread timeout. finish and onStopJob both tear that state down through release, and the
 * finished flag lets finish report to the system at most once per run. Subclasses hook in by
 * overriding the protected factory and callback methods, whose defaults do nothing or end the run
 * without rescheduling.
 */
package job;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import jp.co.ixvano.areainfomodule.log.util.Logger;

/**
 * Base of the module's JobServices. A job runs on a handler thread of its own: prepare sets it up,
 * an optional runner checks it may start, workerCount workers run once on the handler, child jobs
 * run on threadCount threads and hand their results to onResults. After the timeout the job is
 * canceled. A repeating job is planned again through createPlan when it ends, getPeriod later.
 */
public abstract class JobBase extends JobService {
    /**
     * Default limit of one run, nine minutes; a subclass can replace it through getTimeout.
     */
    private static final long TIMEOUT_MILLIS = TimeUnit.MINUTES.toMillis(9);

    /**
     * Gate checked synchronously in onStartJob before any work is posted; a failed result ends the
     * run at once.
     */
    public interface Runner {
        JobResult run();
    }

    private final String tag;
    private final boolean repeat;
    /**
     * A null count means no child jobs (threadCount) or no workers (workerCount); getThreadCount
     * turns a null thread count into 0.
     */
    private final Integer threadCount;
    private final Integer workerCount;

    protected Context context;

    private JobParameters parameters;
    private HandlerThread handlerThread;
    private Handler handler;
    /**
     * Bound to the main looper rather than the job's handler thread, so the timeout can still fire
     * while the handler thread is busy.
     */
    private final Handler timeoutHandler = new Handler(Looper.getMainLooper());
    private ExecutorService executor;
    /**
     * Volatile because the timeout sets it on the main thread and onStopJob sets it too, while
     * isCanceled may be read from other threads.
     */
    private volatile boolean canceled;
    /**
     * Checked and set inside the synchronized finish; onStartJob resets it so each run can finish
     * once.
     */
    private boolean finished;

    /**
     * Marks the run canceled before onTimeout, whose default ends the run through finish without
     * rescheduling.
     */
    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            canceled = true;
            onTimeout();
        }
    };

    protected JobBase(String tag, boolean repeat, Integer threadCount, Integer workerCount) {
        this.tag = tag;
        this.repeat = repeat;
        this.threadCount = threadCount;
        this.workerCount = workerCount;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
    }

    protected void prepare(JobParameters params, Handler handler) {
    }

    protected JobPlan createPlan() {
        return null;
    }

    protected Long getPeriod() {
        return null;
    }

    protected Runner createRunner(JobParameters params) {
        return null;
    }

    protected JobWorker createWorker(JobParameters params) {
        return null;
    }

    protected JobWorker[] createChildJobs(JobParameters params) {
        return new JobWorker[0];
    }

    /**
     * The default ignores the child results and ends the run without rescheduling.
     */
    protected void onResults(JobResult[] results) {
        finish(false);
    }

    protected void onFailed(JobResult result) {
        finish(false);
    }

    /**
     * The system stops the job; true asks it to run the job again.
     */
    protected boolean onPreStop(JobParameters params) {
        return false;
    }

    protected void onTimeout() {
        finish(false);
    }

    protected Long getTimeout() {
        return TIMEOUT_MILLIS;
    }

    protected int getThreadCount() {
        return threadCount == null ? 0 : threadCount;
    }

    protected boolean isCanceled() {
        return canceled;
    }

    /**
     * True while the job goes on; false when the runner refused it.
     */
    @Override
    public boolean onStartJob(final JobParameters params) {
        Logger.log(tag, "onStartJob jobId=" + params.getJobId());
        parameters = params;
        canceled = false;
        finished = false;
        handlerThread = new HandlerThread(tag);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        // prepare gets the new handler before the runner is created, so whatever it sets up is in
        // place for the runner, the workers and the child jobs.
        prepare(params, handler);

        Runner runner = createRunner(params);
        if (runner != null) {
            JobResult result = runner.run();
            // A refusal returns false to the system, telling it the job is already over.
            // jobFinished is not called, and the finished flag blocks any later finish.
            if (!result.isSuccess()) {
                finished = true;
                handlerThread.quit();
                return false;
            }
        }
        // The timeout is armed only after the runner has allowed the run, so a refused run leaves
        // no pending callback.
        timeoutHandler.postDelayed(timeoutTask, getTimeout());
        startWorkers(params);
        startChildJobs(params);
        return true;
    }

    private void startWorkers(JobParameters params) {
        if (workerCount == null) {
            return;
        }
        // Every worker is posted to the one handler thread, so with workerCount 3 the three
        // workers run one after another, not in parallel.
        for (int i = 0; i < workerCount; i++) {
            JobWorker worker = createWorker(params);
            if (worker != null) {
                handler.post(worker);
            }
        }
    }

    private void startChildJobs(JobParameters params) {
        if (getThreadCount() <= 0) {
            return;
        }
        // An empty array still posts the collector below, which then calls onResults with an empty
        // array.
        final JobWorker[] childJobs = createChildJobs(params);
        executor = Executors.newFixedThreadPool(getThreadCount());
        final List<Future<Object>> futures = new ArrayList<>();
        for (JobWorker childJob : childJobs) {
            // The cast picks the Callable overload of submit, so each future carries the JobResult
            // returned by execute.
            futures.add(executor.submit((Callable<Object>) childJob));
        }
        // Waiting happens on the handler thread, behind any workers posted earlier, so onStartJob
        // itself never blocks. The results keep the order of createChildJobs.
        handler.post(new Runnable() {
            @Override
            public void run() {
                JobResult[] results = new JobResult[futures.size()];
                for (int i = 0; i < results.length; i++) {
                    try {
                        results[i] = (JobResult) futures.get(i).get();
                    } catch (InterruptedException | ExecutionException e) {
                        Logger.error(e);
                        // The tag serves both as the failed result's message and as its tag.
                        JobResult failed = new JobResult(false, tag);
                        failed.setTag(tag);
                        failed.setError(e);
                        onFailed(failed);
                        return;
                    }
                }
                onResults(results);
            }
        });
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Logger.log(tag, "onStopJob");
        canceled = true;
        // onPreStop runs before release, so a subclass can still see its state; its answer goes
        // back to the system as the reschedule request.
        boolean reschedule = onPreStop(params);
        release();
        // Set so that a finish arriving later, from the collector or the timeout, does not call
        // jobFinished for a job that was already stopped.
        finished = true;
        return reschedule;
    }

    /**
     * Ends the job; reschedule asks the system to run it again after its backoff.
     */
    protected synchronized void finish(boolean reschedule) {
        // Repeated calls, whether from the timeout, a result callback or after onStopJob, return
        // here.
        if (finished) {
            return;
        }
        finished = true;
        release();
        jobFinished(parameters, reschedule);
        // A repeating job plans its own next run only when it does not ask the system to retry. A
        // getPeriod of 60000 gives scheduleAt(60000), and null schedules it with no delay.
        if (repeat && !reschedule) {
            JobPlan plan = createPlan();
            if (plan != null) {
                Long period = getPeriod();
                plan.scheduleAt(period == null ? 0L : period);
            }
        }
    }

    private void release() {
        timeoutHandler.removeCallbacks(timeoutTask);
        if (executor != null) {
            // shutdownNow interrupts child jobs still running, while quitSafely lets messages
            // already due on the handler run before the thread stops.
            executor.shutdownNow();
        }
        if (handlerThread != null) {
            handlerThread.quitSafely();
        }
    }
}
