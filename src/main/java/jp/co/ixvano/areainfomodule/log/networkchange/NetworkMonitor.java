package jp.co.ixvano.areainfomodule.log.networkchange;

import android.os.Handler;

import java.util.ArrayList;

import networkstate.NetworkState;

/**
 * Watches the network and tells its listeners about each change, each on its own handler (or
 * directly when the handler is null).
 */
public abstract class NetworkMonitor {

    public interface Listener {
        /**
         * @param isManual the change was found by the check made when monitoring starts, not reported
         *                 by the system as it happened
         */
        void onNetworkChange(boolean isManual, NetworkState data);
    }

    /**
     * Parallel to handlers: listeners.get(i) goes with handlers.get(i). A listener added twice is
     * called twice.
     */
    private final ArrayList<Listener> listeners = new ArrayList<>();
    private final ArrayList<Handler> handlers = new ArrayList<>();

    public synchronized void addListener(Listener listener, Handler handler) {
        listeners.add(listener);
        handlers.add(handler);
    }

    public abstract void start();

    public abstract void stop();

    protected synchronized void notifyChange(final boolean isManual, final NetworkState data) {
        for (int i = 0; i < listeners.size(); i++) {
            final Listener listener = listeners.get(i);
            Handler handler = handlers.get(i);
            if (handler == null) {
                // Called on the caller's thread while this monitor's lock is held, so a slow
                // listener delays the others.
                listener.onNetworkChange(isManual, data);
            } else {
                // Posted calls run later, outside the lock, and every listener gets the same data
                // object.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onNetworkChange(isManual, data);
                    }
                });
            }
        }
    }
}
