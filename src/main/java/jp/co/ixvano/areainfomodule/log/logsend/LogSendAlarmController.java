/*
 * Schedules the wake-up that starts log sending and reacts to charger events. The singleton
 * controller keeps its alarm time and registration flag through AlarmHelper, and the nested
 * receiver reads the same helper, so both see one stored state. Plugging in power schedules a
 * wake-up 30 seconds ahead and sets an alarm-set flag, while unplugging clears that flag and
 * cancels. When the alarm fires, the receiver clears the flag, acquires for three minutes and
 * starts LogSendService.
 */
package jp.co.ixvano.areainfomodule.log.logsend;

import android.content.Context;
import android.content.Intent;

import o6.AlarmController;
import o6.AlarmReceiver;
import o6.WakeScheduler;

import util.ServiceHelper;

import sender.AlarmHelper;

public class LogSendAlarmController extends AlarmController {

    private static LogSendAlarmController instance;

    private final Context context;

    private LogSendAlarmController(final Context context) {
        // Keeps the application context rather than the caller's, because the static instance
        // holds it for the life of the process.
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so concurrent first calls create one instance; the context passed on later
     * calls is ignored.
     */
    public static synchronized LogSendAlarmController getInstance(final Context context) {
        if (instance == null) {
            instance = new LogSendAlarmController(context);
        }
        return instance;
    }

    @Override
    protected Class getReceiverClass() {
        return LogSendAlarmReceiver.class;
    }

    @Override
    protected Context getContext() {
        return context;
    }

    @Override
    protected boolean isRegistered() {
        return AlarmHelper.isRegistered(getContext());
    }

    @Override
    protected void reset() {
        AlarmHelper.resetAlarm(context);
    }

    @Override
    protected void setAlarmTime(final long alarmTimeMillis) {
        AlarmHelper.setAlarmTime(context, alarmTimeMillis);
    }

    @Override
    protected long getAlarmTime() {
        return AlarmHelper.getAlarmTime(context);
    }

    @Override
    protected void setRegistered(final boolean registered) {
        AlarmHelper.setRegistered(getContext(), registered);
    }

    @Override
    public synchronized void cancel() {
        super.cancel();
        AlarmHelper.cancelAlarm(context);
    }

    public static class LogSendAlarmReceiver extends AlarmReceiver {
        private static final String TAG = "LogSendAlarmReceiver";

        public LogSendAlarmReceiver() {
            super(TAG);
        }

        @Override
        protected WakeScheduler getScheduler(final Context context) {
            return LogSendAlarmController.getInstance(context);
        }

        @Override
        protected long getAlarmTime(final Context context) {
            return AlarmHelper.getAlarmTime(context);
        }

        @Override
        protected void onAlarm(final Context context, final Intent intent) {
            // Clears the charger flag first, so that a wake-up which has already fired no longer
            // blocks a later cancel in onCancel.
            if(isAlarmSet(context)){
                setAlarmSet(context,false);
            }
            // 180000 ms is three minutes, acquired before LogSendService is started.
            ServiceHelper.getInstance(context).acquire(180000L);
            context.startService(new Intent(context, LogSendService.class));
        }

        /**
         * Skips the base cancel while the charger flag is set, so a wake-up started by plugging in
         * survives.
         */
        @Override
        protected void onCancel(final Context context) {
            //충전중이면 취소하지않음
            if (!isAlarmSet(context)) {
                super.onCancel(context);
            }
        }


        public boolean isAlarmSet(final Context context) {
            return AlarmHelper.isAlarmSet(context);
        }

        public void setAlarmSet(final Context context, final boolean isAlarmSet) {
            AlarmHelper.setAlarmSet(context, isAlarmSet);
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {

            // A null intent is ignored and leaves the charger flag as it was.
            if (intent == null) {
                return;
            }
            //충전중 on
            if (Intent.ACTION_POWER_CONNECTED.equals(intent.getAction())) {

                WakeScheduler scheduler = getScheduler(context);
                // Reads the stored time before scheduling and writes it back afterwards, so the
                // value left in storage is the one from before the 30-second schedule.
                long time = AlarmHelper.getAlarmTime(context);
                //30초후로 알람 설정
                scheduler.schedule(30000L);
                AlarmHelper.setAlarmTime(context,time);
                setAlarmSet(context,true);

            } else if (Intent.ACTION_POWER_DISCONNECTED.equals(intent.getAction())) {//충전중 off
                //충전 해제됬을때 30초 알람 설정되있으면 취소하기
                if(isAlarmSet(context)) {
                    // The flag must be cleared before onCancel, because onCancel only runs the
                    // base cancel when the flag is false.
                    setAlarmSet(context, false);
                    onCancel(context);
                }
            } else { //알람조건이 아닐때 기존 기능동작
                // Any other broadcast goes to the base receiver unchanged.
                super.onReceive(context, intent);
            }
        }
    }
    public synchronized boolean isScheduled(){
        // A stored time of zero or less counts as not scheduled.
        return getAlarmTime() > 0L;
    }
}
