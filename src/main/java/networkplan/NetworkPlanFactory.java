/*
 * Builds the JobPlan that runs NetworkStateMonitorJob, keyed by the fixed job id JOB_ID.
 */
package networkplan;

import android.content.Context;

import job.JobPlan;

import jp.co.ixvano.areainfomodule.log.networkchange.NetworkStateMonitorJob;

public class NetworkPlanFactory {
    private static final int JOB_ID = 2;

    public static JobPlan create(Context context) {
        return new JobPlan(context, JOB_ID, NetworkStateMonitorJob.class);
    }
}
