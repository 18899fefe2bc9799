package jp.co.ixvano.areainfomodule.moduleinfo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;

import jp.co.ixvano.areainfomodule.log.logsend.LogSendAlarmController;
import jp.co.ixvano.areainfomodule.log.networkchange.NetworkStateMonitorService;
import jp.co.ixvano.areainfomodule.log.periodictraffic.PeriodicTrafficService;
import jp.co.ixvano.areainfomodule.log.periodictraffic.WifiStateReceiver;
import jp.co.ixvano.areainfomodule.log.util.Logger;

/**
 * Starts and stops the module's logging: the monitor services, the Wi-Fi byte accounting and the
 * log-send alarm with its quick send while charging.
 */
public class ModuleController {

    private static final String TAG = ModuleController.class.getSimpleName();

    // Delay of the first log send once the module starts: 15 minutes, the same as the send retry.
    private static final long FIRST_SEND_DELAY = 1000 * 60 * 15;

    private static ModuleController instance;

    private final Context context;
    private WifiStateReceiver wifiStateReceiver;
    private LogSendAlarmController.LogSendAlarmReceiver chargingReceiver;

    private ModuleController(Context context) {
        // Keeps the application context, which getInstance compares against.
        this.context = context.getApplicationContext();
    }

    public static synchronized ModuleController getInstance(Context context) {
        // Replaced when called with another application context.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new ModuleController(context);
        }
        return instance;
    }

    /**
     * @param isBootCompleted started by the boot broadcast (LogSendAlarmReceiver re-arms a recorded
     *                        alarm itself then)
     */
    public synchronized void startModule(boolean isBootCompleted) {
        Logger.log(TAG, "startModule isBootCompleted=" + isBootCompleted);
        try {
            // If a service fails to start, the receivers and alarm below are still set up.
            NetworkStateMonitorService.start(context);
            PeriodicTrafficService.start(context);
        } catch (IllegalStateException e) {
            // Services cannot be started while the app is in the background (Android 8.0 and later).
            Logger.error(e);
        }

        // The null checks keep a repeated startModule from registering the same receiver twice.
        if (wifiStateReceiver == null) {
            wifiStateReceiver = register(new WifiStateReceiver(),
                    WifiManager.NETWORK_STATE_CHANGED_ACTION, WifiManager.WIFI_STATE_CHANGED_ACTION);
        }
        if (chargingReceiver == null) {
            chargingReceiver = register(new LogSendAlarmController.LogSendAlarmReceiver(),
                    Intent.ACTION_POWER_CONNECTED, Intent.ACTION_POWER_DISCONNECTED);
        }

        LogSendAlarmController alarmController = LogSendAlarmController.getInstance(context);
        // An alarm already set is kept, so restarting the module does not push the first send
        // back.
        if (!alarmController.isScheduled()) {
            alarmController.schedule(FIRST_SEND_DELAY);
        }
    }

    public synchronized void stopModule() {
        Logger.log(TAG, "stopModule");
        NetworkStateMonitorService.stop(context);
        PeriodicTrafficService.stop(context);

        if (wifiStateReceiver != null) {
            context.unregisterReceiver(wifiStateReceiver);
            // Cleared so a later startModule registers it again.
            wifiStateReceiver = null;
        }
        if (chargingReceiver != null) {
            context.unregisterReceiver(chargingReceiver);
            chargingReceiver = null;
        }

        LogSendAlarmController.getInstance(context).cancel();
    }

    /**
     * Returns the receiver so the caller can keep it for unregistering.
     */
    private <T extends BroadcastReceiver> T register(T receiver, String... actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        context.registerReceiver(receiver, filter);
        return receiver;
    }
}
