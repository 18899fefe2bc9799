package job;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;

/**
 * When a job runs: its id and service, scheduled with JobScheduler.
 */
public class JobPlan {
    private final Context context;
    private final int jobId;
    private final Class<? extends JobService> jobClass;

    public JobPlan(Context context, int jobId, Class<? extends JobService> jobClass) {
        // Keeps the application context, so a stored plan holds no service or activity.
        this.context = context.getApplicationContext();
        this.jobId = jobId;
        this.jobClass = jobClass;
    }

    /**
     * Runs the job delayMillis from now, replacing a run planned before.
     */
    public void scheduleAt(long delayMillis) {
        // Minimum latency and deadline are the same value, so the run is due at exactly that
        // delay. A negative delay becomes 0.
        JobInfo jobInfo = new JobInfo.Builder(jobId, new ComponentName(context, jobClass))
                .setMinimumLatency(Math.max(0L, delayMillis))
                .setOverrideDeadline(Math.max(0L, delayMillis))
                .build();
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        jobScheduler.schedule(jobInfo);
    }
}
