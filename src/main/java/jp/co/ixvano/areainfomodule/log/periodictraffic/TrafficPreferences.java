package jp.co.ixvano.areainfomodule.log.periodictraffic;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.TimeUnit;

/**
 * Traffic measurement settings (trafficIsRun, trafficInterval in minutes, as the settings API
 * names them) and the byte counters kept between samples, in one preference file.
 */
public class TrafficPreferences {

    private static final String PREFERENCE_NAME = "jp.co.ixvano.areainfomodule.traffic_preference";
    private static final String KEY_TRAFFIC_IS_RUN = "trafficIsRun";
    private static final String KEY_TRAFFIC_INTERVAL = "trafficInterval";
    private static final int DEFAULT_TRAFFIC_INTERVAL_MINUTES = 60;

    public static SharedPreferences getPreferences(Context context) {
        // The same file holds the settings and the byte counters TrafficRecorder keeps.
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isEnabled(Context context) {
        // Measurement is on when the key has never been written.
        return getPreferences(context).getBoolean(KEY_TRAFFIC_IS_RUN, true);
    }

    public static long getPeriodMillis(Context context) {
        // Stored as whole minutes. The default of 60 gives 3,600,000 ms.
        return TimeUnit.MINUTES.toMillis(getPreferences(context).getInt(KEY_TRAFFIC_INTERVAL, DEFAULT_TRAFFIC_INTERVAL_MINUTES));
    }
}
