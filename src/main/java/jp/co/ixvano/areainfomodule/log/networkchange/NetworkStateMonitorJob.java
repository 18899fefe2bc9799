/*
 * Records each network change reported by a NetworkMonitor into storage through
 * NetworkChangeWriter, running as a JobBase job on API N and later. prepare builds the monitor and
 * attaches the listener on the job's handler. onStartJob starts the monitor only when the base
 * class reports the job continues, and onPreStop and onTimeout both stop it, with the timeout also
 * finishing the job. The job plan comes from NetworkPlanFactory.
 */
package jp.co.ixvano.areainfomodule.log.networkchange;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import job.JobBase;
import job.JobPlan;

import networklog.NetworkChangeWriter;

import networkstate.NetworkState;

import jp.co.ixvano.areainfomodule.log.util.Logger;

import networkplan.NetworkPlanFactory;

@TargetApi(Build.VERSION_CODES.N)
public class NetworkStateMonitorJob extends JobBase {
    private static final String TAG = NetworkStateMonitorJob.class.getSimpleName();
    private NetworkMonitor networkMonitor;

    public NetworkStateMonitorJob(){
        super(TAG, true, null, null);
    }
    private void startNetworkListening(Handler handler) {
        // A new monitor replaces the field on each prepare, and its listener callbacks run on the
        // handler passed in.
        networkMonitor = NetworkMonitorFactory.create(context);
        networkMonitor.addListener(new NetworkMonitor.Listener() {
            @Override
            public void onNetworkChange(boolean isManual, NetworkState data) {
                Logger.debug(TAG, "onNetworkChange() : isManual=" + isManual + ", data=", data);
                Logger.info(TAG,"main=" + (Looper.myLooper() == Looper.getMainLooper()));
                try {
                    // A failed write is logged and swallowed, so one database error does not stop
                    // later changes from being recorded.
                    NetworkChangeWriter.write(context, data);
                } catch (SQLiteException e){
                    Logger.error(e);
                }
            }
        }, handler);
    }

    private void startMonitor() {
        // The null checks make start and stop do nothing when prepare has not created a monitor.
        if(networkMonitor != null){
            networkMonitor.start();
        }
    }

    private void stopMonitor() {
        if(networkMonitor != null){
            networkMonitor.stop();
        }
    }

    @Override
    protected void prepare(JobParameters params, Handler handler) {
        startNetworkListening(handler);
    }

    @Override
    protected JobPlan createPlan() {
        return NetworkPlanFactory.create(context);
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        boolean jobGoesOn = super.onStartJob(params);
        if (jobGoesOn) {
            startMonitor();
        }
        return jobGoesOn;
    }

    @Override
    protected boolean onPreStop(JobParameters params) {
        Logger.info(TAG, "onPreStopJobBySystem");
        stopMonitor();
        return false;
    }

    @Override
    protected void onTimeout() {
        Logger.info(TAG, "onTimeout timeout=" + getTimeout());
        stopMonitor();
        // Unlike onPreStop, the timeout path also ends the job itself after stopping the monitor.
        finish(false);
    }
}
