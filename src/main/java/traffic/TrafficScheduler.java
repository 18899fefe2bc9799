/*
 * Repeats TrafficRecorder.record on the handler. start schedules the first run one period ahead,
 * and each run reschedules itself with the period read again, so a changed period applies from the
 * next run.
 */
package traffic;

import android.content.Context;
import android.os.Handler;

import jp.co.ixvano.areainfomodule.log.periodictraffic.TrafficPreferences;
import jp.co.ixvano.areainfomodule.log.periodictraffic.TrafficRecorder;

/**
 * Records a periodic traffic sample (timing 0) on the handler every TrafficPreferences period
 * until stopped.
 */
public class TrafficScheduler {

    private final Context context;
    private final Handler handler;
    private final Runnable task = new Runnable() {
        @Override
        public void run() {
            TrafficRecorder.record(context, 0);
            handler.postDelayed(this, TrafficPreferences.getPeriodMillis(context));
        }
    };

    public TrafficScheduler(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    public void start() {
        long periodMillis = TrafficPreferences.getPeriodMillis(context);
        // A period of 0 or less means sampling is off, and nothing is posted.
        if (periodMillis <= 0) {
            return;
        }
        // Removing the pending run first keeps a repeated start from running two chains at once.
        handler.removeCallbacks(task);
        handler.postDelayed(task, periodMillis);
    }

    public void stop() {
        handler.removeCallbacks(task);
    }
}
