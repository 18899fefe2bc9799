package jp.co.ixvano.areainfomodule.log.udprtt;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import jp.co.ixvano.areainfomodule.log.logsend.LogSendService;

import task.TaskTypes;

import jp.co.ixvano.areainfomodule.log.util.Logger;

import util.ServiceHelper;

import collector.NetworkCollector;
import collector.UdpRttHelper;

import rtt.UdpRttTaskResult;
import rtt.UdpRttMeasurer;
import rtt.UdpRttTask;

/**
 * Runs one UDP round-trip measurement per intent and, on success, starts log sending before
 * releasing the wake lock taken in start.
 */
public class UdpRttIntentService extends IntentService implements UdpRttTask.UdpRttListener {

    private static final String TAG = UdpRttIntentService.class.getSimpleName();
    private UdpRttTask task;
    private Context context;

    public UdpRttIntentService() {
        // Name the worker thread after the class.
        super(UdpRttIntentService.class.getSimpleName());
    }

    public static void start(Context context, Location location, String foregroundApp) {
        Intent intent = new Intent(context, UdpRttIntentService.class);
        intent.putExtra("location", location);
        intent.putExtra("foregroundApp", foregroundApp);
        // Takes the wake lock before the service starts; onFinish is where the matching end call
        // is made.
        ServiceHelper.getInstance(context).begin(TaskTypes.UDP_RTT);
        context.startService(intent);
    }

    @Override
    public void onFinish(UdpRttTaskResult result) {
        Logger.log(TAG, "finish udp rtt (with extra measurement, if has required.)");

        // A non-Boolean or false result skips log sending but still releases the wake lock.
        if (result.getValue() instanceof Boolean) {
            boolean success = (Boolean) result.getValue();
            if (success) {
                context.startService(new Intent(context, LogSendService.class));
            }
        }

        ServiceHelper.getInstance(context).end();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored for onFinish, which calls startService and the helper through this field.
        context = this.getApplicationContext();
    }

    @Override
    public void onDestroy() {
        // Assumes onHandleIntent has run, since task is only assigned there; a destroy before any
        // intent would hit a null task.
        task.shutdown();

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Location location = intent.getParcelableExtra("location");
        String foregroundApp = intent.getStringExtra("foregroundApp");
        // This service is passed twice, once as the context and once as the listener that receives
        // onFinish.
        this.task = new UdpRttMeasurer(this, location, foregroundApp, new NetworkCollector(this), new UdpRttHelper(this), this);
        task.execute();
    }

}
