package sdk;

import android.content.Context;

/**
 * Start of the logging module; the module's own start replaces this entry.
 */
public class SdkInitializer {
    public static void initialize(Context context) {
    }
}
