/*
 * Records periodic traffic samples on a worker thread while the screen is on. Screen-on records
 * state 2 and schedules PeriodicTrafficTask after one period, and the task records state 0 and
 * reschedules itself. Screen-off records state 1 and removes the pending task. The period comes
 * from TrafficPreferences, and each start command rebuilds the monitor and thread and returns
 * START_STICKY.
 */
package jp.co.ixvano.areainfomodule.log.periodictraffic;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import common.ScreenMonitor;
import common.MonitorService;

public class PeriodicTrafficService extends MonitorService {

    private long periodMillis;
    private Handler workerHandler;
    private HandlerThread workerThread;

    private ScreenMonitor screenMonitor;

    public static void start(Context context) {
        context.startService(new Intent(context, PeriodicTrafficService.class));
    }

    public static void stop(Context context) {
        context.stopService(new Intent(context, PeriodicTrafficService.class));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        stopMonitoring();
    }

    private void startMonitoring() {
        periodMillis = TrafficPreferences.getPeriodMillis(this);
        // A period of zero or less stops the service before any thread or monitor is created,
        // which is why stopMonitoring null-checks its fields.
        if (periodMillis <= 0) {
            stopSelf();
            return;
        }
        screenMonitor = new ScreenMonitor(this);
        workerThread = new HandlerThread(PeriodicTrafficService.class.getSimpleName()
                + ":workerThread");
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
        final PeriodicTrafficTask task
                = new PeriodicTrafficTask(this, workerHandler, periodMillis);

        screenMonitor.register(new ScreenMonitor.Listener() {
            @Override
            public void onScreenStateChanged(boolean isScreenOn) {
                int screenState;
                if(isScreenOn) {
                    screenState = 2;
                } else {
                    screenState = 1;
                }
                TrafficRecorder.record(PeriodicTrafficService.this, screenState);

                if (isScreenOn) {
                    // The first sample comes one full period after screen-on. With 60,000 ms, the
                    // first state-0 record appears 60 s later and then every 60 s until
                    // screen-off.
                    workerHandler.postDelayed(task, periodMillis);
                } else {
                    // Removing the pending task ends the repeat chain, because the task only
                    // continues by reposting itself.
                    workerHandler.removeCallbacks(task);
                }
            }
        }, workerHandler);
        screenMonitor.start();
    }

    private void stopMonitoring() {
        if (screenMonitor != null) {
            screenMonitor.stop();
        }

        if (workerThread != null) {
            // Quitting the looper also drops any pending task post.
            workerThread.quit();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopMonitoring();
        startMonitoring();
        return Service.START_STICKY;
    }

    /**
     * Captures the context, handler and interval at construction, so a running chain keeps its
     * period until the service is rebuilt.
     */
    private class PeriodicTrafficTask implements Runnable {

        private final Context context;
        private final Handler handler;
        private final long intervalMillis;

        public PeriodicTrafficTask(Context context, Handler handler, long intervalMillis) {
            this.context = context;
            this.handler = handler;
            this.intervalMillis = intervalMillis;
        }

        @Override
        public void run() {
            TrafficRecorder.record(context, 0);
            // Reposting keeps the chain going until removeCallbacks or quit stops it.
            handler.postDelayed(this, intervalMillis);
        }
    }
}
