package o6;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Arms one wake-up alarm that fires the receiver given by getReceiverClass; subclasses keep the
 * alarm time and the registered flag in their own storage.
 */
public abstract class AlarmController implements WakeScheduler {

    protected abstract Class getReceiverClass();

    protected abstract Context getContext();

    protected abstract boolean isRegistered();

    protected abstract void reset();

    protected abstract void setAlarmTime(long alarmTimeMillis);

    protected abstract long getAlarmTime();

    protected abstract void setRegistered(boolean registered);

    /**
     * The same intent and request code 0 are used every time. That is why schedule replaces the
     * earlier alarm and cancel finds it. FLAG_IMMUTABLE is required on recent Android targets.
     */
    private PendingIntent createPendingIntent() {
        Intent intent = new Intent(getContext(), getReceiverClass());
        intent.setAction(AlarmReceiver.ACTION_ALARM);
        return PendingIntent.getBroadcast(getContext(), 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * The alarm fires delayMillis from now; a new schedule replaces the alarm set before.
     */
    @Override
    public synchronized void schedule(final long delayMillis) {
        // Wall-clock time, to match RTC_WAKEUP. A delay of 60000 ms arms the alarm one minute from
        // now.
        long alarmTime = System.currentTimeMillis() + delayMillis;
        AlarmManager alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        // set is inexact on current Android, so the alarm can fire later than alarmTime.
        alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime, createPendingIntent());
        // Stored after arming so AlarmReceiver can arm the alarm again after a reboot.
        setAlarmTime(alarmTime);
        setRegistered(true);
    }

    @Override
    public synchronized void cancel() {
        // The AlarmManager is only called when an alarm is registered. The stored time and flag
        // are reset either way.
        if (isRegistered()) {
            AlarmManager alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(createPendingIntent());
        }
        reset();
        setRegistered(false);
    }
}
