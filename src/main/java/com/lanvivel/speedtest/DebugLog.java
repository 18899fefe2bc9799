package com.lanvivel.speedtest;

import android.util.Log;

/**
 * Debug output of the condition screens.
 */
public class DebugLog {
    private static final String TAG = "SpeedTest";

    public static void log(String message) {
        // Every message shares the SpeedTest tag, which lets the output be filtered.
        Log.d(TAG, message);
    }
}
