package traffic;

import android.content.Context;

import job.JobPlan;

import jp.co.ixvano.areainfomodule.log.periodictraffic.PeriodicTrafficJob;
import jp.co.ixvano.areainfomodule.log.periodictraffic.TrafficPreferences;

/**
 * Plan of the periodic traffic job, with the sampling interval from the traffic preferences.
 */
public class PeriodicSettings extends JobPlan {
    /**
     * Distinct from the log-send job id (1) in SendSettings.
     */
    private static final int JOB_ID = 3;

    private final long intervalMillis;

    /**
     * Private: callers use load(), which gives null when sampling is off.
     */
    private PeriodicSettings(Context context, long intervalMillis) {
        super(context, JOB_ID, PeriodicTrafficJob.class);
        this.intervalMillis = intervalMillis;
    }

    /**
     * Null when traffic sampling is off.
     */
    public static PeriodicSettings load(Context context) {
        if (!TrafficPreferences.isEnabled(context)) {
            return null;
        }
        return new PeriodicSettings(context, TrafficPreferences.getPeriodMillis(context));
    }

    /**
     * Boxed, but never null here.
     */
    public Long getIntervalMillis() {
        return intervalMillis;
    }
}
