/*
 * Records network changes into storage only while the screen is on. ScreenMonitor callbacks start
 * and stop a NetworkChangeMonitor, and that monitor's listener writes each NetworkState on a
 * dedicated HandlerThread. Every start command tears down the previous monitors and thread and
 * builds new ones, and START_STICKY asks the system to restart the service after it is killed.
 */
package jp.co.ixvano.areainfomodule.log.networkchange;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import common.ScreenMonitor;
import common.MonitorService;

import networklog.NetworkChangeWriter;

import networkstate.NetworkState;

import jp.co.ixvano.areainfomodule.log.util.Logger;

public class NetworkStateMonitorService extends MonitorService {
    private static final String TAG = NetworkStateMonitorService.class.getSimpleName();
    private HandlerThread workerThread;
    private ScreenMonitor screenMonitor;
    private NetworkChangeMonitor networkMonitor;

    public static void start(Context context) {
        context.startService(new Intent(context, NetworkStateMonitorService.class));
    }

    public static void stop(Context context) {
        context.stopService(new Intent(context, NetworkStateMonitorService.class));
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
        screenMonitor = new ScreenMonitor(this);
        networkMonitor = new NetworkChangeMonitor(this);

        // Screen-on starts network monitoring and screen-off stops it, so changes while the screen
        // is off are not recorded.
        screenMonitor.register(new ScreenMonitor.Listener() {
            @Override
            public void onScreenStateChanged(boolean isScreenOn) {
                if (isScreenOn) {
                    networkMonitor.start();
                } else {
                    networkMonitor.stop();
                }
            }
        }, null);

        // The thread must be started before getLooper is called, because HandlerThread returns no
        // looper for a thread that is not running.
        workerThread = new HandlerThread(NetworkStateMonitorService.class.getSimpleName()
                + ":workerThread");
        workerThread.start();

        networkMonitor.addListener(new NetworkMonitor.Listener() {
            @Override
            public void onNetworkChange(boolean isManual, NetworkState data) {
                Logger.debug(TAG, "onNetworkChange() : isManual=" + isManual + ", data=", data);
                try {
                    // A write failure is ignored so that listening continues.
                    NetworkChangeWriter.write(NetworkStateMonitorService.this, data);
                } catch (SQLiteException e) {
                    // Ignored
                }
            }
        }, new Handler(workerThread.getLooper()));

        // Started last, so that both listeners and the worker thread exist before the first screen
        // callback arrives.
        screenMonitor.start();
    }

    /**
     * Each field may still hold objects from an earlier start, or be null before the first start.
     * quit ends the worker looper and drops its pending writes.
     */
    private void stopMonitoring() {
        if (screenMonitor != null) {
            screenMonitor.stop();
        }

        if (networkMonitor != null) {
            networkMonitor.stop();
        }

        if (workerThread != null) {
            workerThread.quit();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Stopping first keeps repeated start commands from leaving a second screen monitor or
        // worker thread running.
        stopMonitoring();
        startMonitoring();
        return Service.START_STICKY;
    }
}
