/*
 * Compares a fresh NetworkState capture with the last one each time connectivity may have changed.
 * Only real changes reach the listeners, and each carries the state it replaced.
 */
package jp.co.ixvano.areainfomodule.log.networkchange;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import networkstate.NetworkState;

/**
 * Reports connectivity changes. The last state is kept across stop and start, so a change made
 * while stopped is reported (as manual) when monitoring starts again.
 */
public class NetworkChangeMonitor extends NetworkMonitor {

    private final Context context;
    private NetworkState lastState;
    private boolean started;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The sticky broadcast delivered on registration is skipped because start has already
            // captured the current state.
            if (isInitialStickyBroadcast()) {
                return;
            }
            checkNetwork(false);
        }
    };

    public NetworkChangeMonitor(Context context) {
        this.context = context;
    }

    @Override
    public synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        // The capture comes before registration, so the first broadcast compares against it. On
        // the very first start there is no earlier state, so nothing is reported.
        checkNetwork(true);
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public synchronized void stop() {
        if (!started) {
            return;
        }
        started = false;
        context.unregisterReceiver(receiver);
    }

    private synchronized void checkNetwork(boolean isManual) {
        NetworkState state = NetworkState.capture(context);
        NetworkState before = lastState;
        lastState = state;
        // lastState is updated even when nothing is reported, so the next comparison is always
        // against the newest capture.
        if (before == null || state.isSameNetwork(before)) {
            return;
        }
        state.setBefore(before);
        notifyChange(isManual, state);
    }
}
