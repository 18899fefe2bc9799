package com.lanvivel.speedtest;

import android.content.Context;

import java.util.Date;

/**
 * Keeps the profile's Wi-Fi condition settings in the preferences, so the next start restores them.
 */
public class ProfileStore {
    public static void save(Context context, NetworkProfile profile, AppSettings settings) {
        // The save is stamped with the time of this call.
        profile.saveWifiPrefs(context, new Date());
    }
}
