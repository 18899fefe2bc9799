/*
 * Wraps a broadcast receiver for screen-on and screen-off intents: register sets the listener and
 * handler, start registers the receiver and reports the current state once, and stop unregisters
 * it. start and stop are synchronized and guarded by started, so repeated calls do nothing.
 */
package common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.PowerManager;

/**
 * Reports screen on and off to one listener: the current state when started, then each change.
 * Callbacks run on the handler given at register, or on the main thread when it is null.
 */
public class ScreenMonitor {

    public interface Listener {
        void onScreenStateChanged(boolean isScreenOn);
    }

    private final Context context;
    private Listener listener;
    /**
     * start reads this when it registers the receiver, so register must come before start for the
     * handler to apply.
     */
    private Handler handler;
    private boolean started;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                notifyState(true);
            } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                notifyState(false);
            }
        }
    };

    public ScreenMonitor(Context context) {
        this.context = context;
    }

    public void register(Listener listener, Handler handler) {
        this.listener = listener;
        this.handler = handler;
    }

    public synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        context.registerReceiver(receiver, filter, null, handler);

        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Without a PowerManager, the screen is taken to be on.
        final boolean isScreenOn = powerManager == null || powerManager.isInteractive();
        // With no handler, the first state is reported at once on the thread that calls start;
        // with a handler, it is posted so it runs on the same thread as the broadcasts.
        if (handler == null) {
            notifyState(isScreenOn);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    notifyState(isScreenOn);
                }
            });
        }
    }

    public synchronized void stop() {
        if (!started) {
            return;
        }
        started = false;
        context.unregisterReceiver(receiver);
    }

    private void notifyState(boolean isScreenOn) {
        // With no listener registered, changes are dropped.
        if (listener != null) {
            listener.onScreenStateChanged(isScreenOn);
        }
    }
}
