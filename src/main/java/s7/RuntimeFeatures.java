package s7;

import android.os.Build;

/**
 * From Android 8.0 manifest receivers no longer get other packages' broadcasts, so a replaced
 * package has to ask every module to re-check its priority itself.
 */
public class RuntimeFeatures {
    public static boolean isFeatureEnabled() {
        // True on API 26 (Android 8.0) and later.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
}
