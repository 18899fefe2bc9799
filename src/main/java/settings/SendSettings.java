package settings;

import android.content.Context;

import b7.ConnectionChecker;

import job.JobPlan;

import jp.co.ixvano.areainfomodule.log.logsend.LogSendJob;

/**
 * How logs are sent.
 */
public class SendSettings {
    /**
     * Distinct from PeriodicSettings.JOB_ID (3).
     */
    private static final int LOG_SEND_JOB_ID = 1;

    /**
     * The request id goes with the upload only on Wi-Fi.
     */
    public static boolean isRequestIdEnabled(Context context) {
        // Off on mobile data, so uploads there carry no request id.
        return ConnectionChecker.isWifi(context);
    }

    public static JobPlan getJobPlan(Context context) {
        return new JobPlan(context, LOG_SEND_JOB_ID, LogSendJob.class);
    }
}
