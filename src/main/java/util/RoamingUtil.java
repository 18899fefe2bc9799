/*
 * Reports roaming from the active network info, answering false when no network info is available.
 */
package util;

import android.content.Context;
import android.net.NetworkInfo;

import jp.co.ixvano.areainfomodule.log.util.NetworkInfoProvider;

public class RoamingUtil {

    /**
     * True when the active network is roaming.
     */
    public static boolean isRoaming(Context context) {
        NetworkInfo networkInfo = NetworkInfoProvider.getNetworkInfo(context);
        return networkInfo != null && networkInfo.isRoaming();
    }
}
