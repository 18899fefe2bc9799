/*
 * Keeps the log-send alarm state in one private preferences file, with each static method reading
 * or writing one key. Writes use commit, so a value is on disk when the setter returns.
 * cancelAlarm empties the whole file, while resetAlarm and clearRetry each remove a single key.
 */
package sender;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stored state of the log-send alarm: its time, whether it is registered, the charging flag for
 * the short alarm and the retry interval of the backoff.
 */
public class AlarmHelper {
    private static final String PREFERENCE_NAME = "jp.co.ixvano.areainfomodule.log_send_alarm";
    private static final String KEY_ALARM_TIME = "alarmTime";
    private static final String KEY_REGISTERED = "registered";
    private static final String KEY_ALARM_SET = "alarmSet";
    private static final String KEY_SEND_INTERVAL = "sendInterval";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isRegistered(Context context) {
        // Returns false when the flag was never stored or the file was cleared.
        return getPreferences(context).getBoolean(KEY_REGISTERED, false);
    }

    public static void setRegistered(Context context, boolean registered) {
        getPreferences(context).edit().putBoolean(KEY_REGISTERED, registered).commit();
    }

    public static long getAlarmTime(Context context) {
        // Returns 0 when no time is stored, for example after resetAlarm or cancelAlarm.
        return getPreferences(context).getLong(KEY_ALARM_TIME, 0L);
    }

    public static void setAlarmTime(Context context, long alarmTimeMillis) {
        getPreferences(context).edit().putLong(KEY_ALARM_TIME, alarmTimeMillis).commit();
    }

    public static void resetAlarm(Context context) {
        // Only the time is removed; the registered flag, the charging flag and the retry interval
        // remain.
        getPreferences(context).edit().remove(KEY_ALARM_TIME).commit();
    }

    /**
     * Clears every stored value, the retry interval included.
     */
    public static void cancelAlarm(Context context) {
        // Afterwards every getter returns its default: 0 for the time and the interval, false for
        // both flags.
        getPreferences(context).edit().clear().commit();
    }

    public static boolean isAlarmSet(Context context) {
        return getPreferences(context).getBoolean(KEY_ALARM_SET, false);
    }

    public static void setAlarmSet(Context context, boolean isAlarmSet) {
        getPreferences(context).edit().putBoolean(KEY_ALARM_SET, isAlarmSet).commit();
    }

    /**
     * The interval of the last retry; 0 when the last send succeeded.
     */
    public static long getSendInterval(Context context) {
        return getPreferences(context).getLong(KEY_SEND_INTERVAL, 0L);
    }

    public static void saveInterval(Context context, long intervalMillis) {
        // Overwrites the previous interval; getSendInterval returns it until clearRetry or
        // cancelAlarm removes it.
        getPreferences(context).edit().putLong(KEY_SEND_INTERVAL, intervalMillis).commit();
    }

    public static void clearRetry(Context context) {
        // Removes only the interval, so getSendInterval falls back to 0 while the alarm time and
        // flags are kept.
        getPreferences(context).edit().remove(KEY_SEND_INTERVAL).commit();
    }
}
