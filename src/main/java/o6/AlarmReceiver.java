package o6;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.co.ixvano.areainfomodule.log.util.Logger;

/**
 * Receives the alarm armed by an AlarmController. After a reboot, which drops every alarm, the
 * stored alarm time is armed again.
 */
public abstract class AlarmReceiver extends BroadcastReceiver {

    public static final String ACTION_ALARM = "jp.co.ixvano.areainfomodule.action.ALARM";

    private final String tag;

    public AlarmReceiver(final String tag) {
        this.tag = tag;
    }

    protected abstract WakeScheduler getScheduler(Context context);

    protected abstract long getAlarmTime(Context context);

    protected abstract void onAlarm(Context context, Intent intent);

    /**
     * Drops a short alarm: the stored alarm time, if any, is armed again in its place.
     */
    protected void onCancel(final Context context) {
        long alarmTime = getAlarmTime(context);
        // A stored time of 0 or less means no alarm is pending.
        if (alarmTime > 0L) {
            // A time already passed gives a delay of 0, so the alarm fires at once. For example, a
            // time 5000 ms in the past is armed with delay 0.
            getScheduler(context).schedule(Math.max(0L, alarmTime - System.currentTimeMillis()));
        } else {
            getScheduler(context).cancel();
        }
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        String action = intent.getAction();
        Logger.log(tag, "onReceive action=" + action);
        // Other actions are only logged.
        if (ACTION_ALARM.equals(action)) {
            onAlarm(context, intent);
        } else if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            long alarmTime = getAlarmTime(context);
            if (alarmTime > 0L) {
                // Re-arms with the time left, as onCancel does, but does nothing when no time is
                // stored.
                getScheduler(context).schedule(Math.max(0L, alarmTime - System.currentTimeMillis()));
            }
        }
    }
}
