/*
 * Maps the active network and the telephony state to small integer categories, and reports the
 * carrier name. The last non-empty carrier name is cached in a private preferences file and
 * returned whenever the live name is empty. The nested receiver clears that cache when boot
 * completes, so a name cached before a reboot is not reported after it.
 */
package jp.co.ixvano.areainfomodule.log.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * Class to get information about the specific Internet access technology.
 */
public abstract class NetworkUtils {

    // Connection categories: 0 none, 1 3G, 2 4G (LTE), 3 Wi-Fi, 4 WiMAX.
    public static int getConnectionType(Context context) {
        // No active network gives 0 before any telephony lookup.
        final NetworkInfo networkInfo = NetworkInfoProvider.getNetworkInfo(context);
        if (networkInfo == null) {
            return 0;
        }

        switch (networkInfo.getType()) {
            case ConnectivityManager.TYPE_MOBILE: {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // A mobile connection still gives 0 when no TelephonyManager is available.
                if (telephonyManager == null) {
                    return 0;
                }
                int networkType = telephonyManager.getNetworkType();

                // Any mobile type other than LTE gives 1, including NETWORK_TYPE_UNKNOWN, which
                // toNetworkCategory maps to 0 instead.
                return networkType == TelephonyManager.NETWORK_TYPE_LTE ? 2 : 1;
            }
            case ConnectivityManager.TYPE_WIFI:
                return 3;

            case ConnectivityManager.TYPE_WIMAX:
                return 4;

            default:
                return 0;
        }
    }

    /**
     * Returned boxed, so that null can mean no TelephonyManager, as distinct from
     * NETWORK_TYPE_UNKNOWN (0).
     */
    public static Integer getNetworkType(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return null;
        }
        return tm.getNetworkType();
    }

    public static String getNetworkExtraInfo(Context context) {
        final NetworkInfo networkInfo = NetworkInfoProvider.getNetworkInfo(context);
        if (networkInfo == null) {
            return null;
        }
        // Wi-Fi always gives null; other connection types return whatever extra info the
        // NetworkInfo carries, which may itself be null.
        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return null;
        }
        return networkInfo.getExtraInfo();
    }

    /*
     * transform network type to network category.
     */
    public static int toNetworkCategory(int networkType) {
        // For example, NETWORK_TYPE_LTE gives 2, NETWORK_TYPE_UNKNOWN gives 0, and every other
        // value, known or not, gives 1.
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_LTE:
                return 2;

            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return 0;

            default:
                return 1;
        }
    }

    /**
     * Get operator name
     */
    public static String getOperatorName(final Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Without a TelephonyManager this returns "" and neither reads nor writes the cache.
        if (tm == null) {
            return "";
        }
        String networkOperatorName = tm.getNetworkOperatorName();
        // An empty or null live name falls back to the cached one, or "" if none was saved; a
        // non-empty name overwrites the cache on each call.
        if (TextUtils.isEmpty(networkOperatorName)) {
            networkOperatorName = OperatorNamePrefs.getOperatorName(context);
        } else {
            OperatorNamePrefs.saveOperatorName(context, networkOperatorName);
        }
        return networkOperatorName;
    }

    /**
     * Stores one string under one key in a private preferences file; writes use commit, so they
     * finish before the call returns.
     */
    static private abstract class OperatorNamePrefs {
        private static final String PREFERENCE_NAME = "jp.co.ixvano.areainfomodule.network_utils_preference";
        private static final String KEY_OPERATOR_NAME = "operatorName";

        static String getOperatorName(Context context) {
            return readOperatorName(context);
        }

        private static String readOperatorName(Context context) {
            return getPreferences(context).getString(KEY_OPERATOR_NAME, "");
        }

        private static SharedPreferences getPreferences(Context context) {
            return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        }

        private static void saveOperatorName(Context context, String operatorName) {
            getPreferences(context).edit()
                    .putString(KEY_OPERATOR_NAME, operatorName)
                    .commit();
        }

        private static void clearOperatorName(Context context) {
            getPreferences(context).edit()
                    .remove(KEY_OPERATOR_NAME)
                    .commit();
        }
    }

    /**
     * Only BOOT_COMPLETED clears the cache and any other action is ignored; after a reboot
     * getOperatorName returns "" until the live name is non-empty again.
     */
    public static class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
                Logger.log("NetworkUtils", "clear operatorName in preference.");
                OperatorNamePrefs.clearOperatorName(context);
            }
        }
    }
}
