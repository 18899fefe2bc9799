package networkstate;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import java.util.Objects;

import jp.co.ixvano.areainfo.server.module.logdata.v1.NetworkTypeChange;
import jp.co.ixvano.areainfomodule.log.util.NetworkInfoProvider;
import jp.co.ixvano.areainfomodule.log.util.NetworkUtils;

/**
 * The network as it is at one moment (the after* fields), and, once set, the network before a
 * change (the before* fields): one NetworkTypeChange log row.
 */
public class NetworkState extends NetworkTypeChange {

    // Version of the module, as ModuleInfoProvider reports it.
    public static final int MODULE_VERSION = 16;

    /**
     * The current network: connection category (NetworkUtils.getConnectionType) as the mobile
     * network type, the telephony network type as the detail, the serving cell, and the device.
     */
    public static NetworkState capture(Context context) {
        NetworkState state = new NetworkState();
        // Wall-clock time. Reads and deletes in NetworkChangeWriter compare this value against
        // their bound.
        state.measureDate = System.currentTimeMillis();
        state.operatorName = NetworkUtils.getOperatorName(context);
        state.accessPointName = NetworkUtils.getNetworkExtraInfo(context);
        // When the permission is refused, a value set before the exception stays. If
        // getConnectionType throws, the detail is left unset.
        try {
            state.afterMobileNetworkType = NetworkUtils.getConnectionType(context);
            state.afterNetworkDetail = NetworkUtils.getNetworkType(context);
        } catch (SecurityException e) {
            // No phone-state permission: the network type stays unknown.
        }

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            // Read before the cell lookup, so it is kept even when that lookup is refused.
            state.dataActivity = tm.getDataActivity();
            try {
                // Only GSM and CDMA cells are recorded, and the two sets of fields exclude each
                // other. Any other or null location leaves every cell field unset.
                CellLocation cellLocation = tm.getCellLocation();
                if (cellLocation instanceof GsmCellLocation) {
                    GsmCellLocation gsm = (GsmCellLocation) cellLocation;
                    state.afterLac = gsm.getLac();
                    state.afterCid = gsm.getCid();
                    state.afterPsc = gsm.getPsc();
                } else if (cellLocation instanceof CdmaCellLocation) {
                    CdmaCellLocation cdma = (CdmaCellLocation) cellLocation;
                    state.afterCdmaNetworkId = cdma.getNetworkId();
                    state.afterCdmaSystemId = cdma.getSystemId();
                }
            } catch (SecurityException e) {
                // No location permission: the cell stays unknown.
            }
        }

        NetworkInfo networkInfo = NetworkInfoProvider.getNetworkInfo(context);
        // The SSID is read only when the returned network info is Wi-Fi, so any other connection
        // leaves it unset.
        if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            // Taken from the application context so the Wi-Fi manager never holds an activity.
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager == null ? null : wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                // getSSID keeps the quotes around a readable name, and isSameNetwork compares this
                // string as is.
                state.ssid = wifiInfo.getSSID();
            }
        }

        state.moduleVersion = MODULE_VERSION;
        state.apkPackageName = context.getPackageName();
        try {
            state.apkVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup of the app's own package leaves the version null.
            state.apkVersion = null;
        }
        state.osVersion = Build.VERSION.RELEASE;
        state.model = Build.MODEL;
        return state;
    }

    /**
     * Takes the network of an earlier state as the one before this change.
     */
    public void setBefore(NetworkState before) {
        // Only network and cell fields are copied. Operator, SSID, data activity and device fields
        // remain this state's own.
        beforeLac = before.afterLac;
        beforeCid = before.afterCid;
        beforePsc = before.afterPsc;
        beforeCdmaNetworkId = before.afterCdmaNetworkId;
        beforeCdmaSystemId = before.afterCdmaSystemId;
        beforeMobileNetworkType = before.afterMobileNetworkType;
        beforeNetworkDetail = before.afterNetworkDetail;
    }

    /**
     * Same connection, network type and cell as another state.
     */
    public boolean isSameNetwork(NetworkState other) {
        // Measure date, operator, data activity and PSC are not compared, so states differing only
        // in those count as the same network. Two unset values compare equal.
        return Objects.equals(afterMobileNetworkType, other.afterMobileNetworkType)
                && Objects.equals(afterNetworkDetail, other.afterNetworkDetail)
                && Objects.equals(afterLac, other.afterLac)
                && Objects.equals(afterCid, other.afterCid)
                && Objects.equals(afterCdmaNetworkId, other.afterCdmaNetworkId)
                && Objects.equals(afterCdmaSystemId, other.afterCdmaSystemId)
                && Objects.equals(ssid, other.ssid);
    }

    @Override
    public String toString() {
        return "NetworkState{type=" + beforeMobileNetworkType + "->" + afterMobileNetworkType
                + ", detail=" + beforeNetworkDetail + "->" + afterNetworkDetail
                + ", cid=" + beforeCid + "->" + afterCid + ", ssid=" + ssid + "}";
    }
}
