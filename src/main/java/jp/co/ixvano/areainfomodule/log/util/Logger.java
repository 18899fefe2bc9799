package jp.co.ixvano.areainfomodule.log.util;

import android.util.Log;

/**
 * The module's log output, written to the Android log under the caller's tag.
 */
public class Logger {

    private static final String TAG = "AreaInfoModule";

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void debug(String tag, String msg, Object data) {
        // data is joined by string concatenation, so null shows as "null".
        Log.d(tag, msg + data);
    }

    public static void info(String tag, String msg) {
        // String.valueOf turns a null msg into "null".
        Log.i(tag, String.valueOf(msg));
    }

    public static void error(Throwable e) {
        // Every error goes under the module tag, not the caller's.
        Log.e(TAG, String.valueOf(e), e);
    }
}
