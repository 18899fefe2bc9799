/*
 * Copies one NetworkState snapshot of the current network, cell and device into the fields of a
 * UdpRttResult; the caller supplies the result, and fields not listed here are left as they were.
 */
package collector;

import android.content.Context;

import jp.co.ixvano.areainfo.server.module.logdata.v1.UdpRttResult;

import networkstate.NetworkState;

/**
 * Fills a measurement with the network it was taken on and the device.
 */
public class NetworkCollector {
    private final Context context;

    public NetworkCollector(Context context) {
        this.context = context;
    }

    public void collect(UdpRttResult result) {
        // Captured once per call, so every copied field comes from the same snapshot.
        NetworkState state = NetworkState.capture(context);
        result.operatorName = state.operatorName;
        result.accessPointName = state.accessPointName;
        // The network type, network detail and cell identifiers are taken from the state's after*
        // values.
        result.networkType = state.afterMobileNetworkType;
        result.networkDetail = state.afterNetworkDetail;
        result.ssid = state.ssid;
        result.lac = state.afterLac;
        result.cid = state.afterCid;
        result.psc = state.afterPsc;
        result.cdmaNetworkId = state.afterCdmaNetworkId;
        result.cdmaSystemId = state.afterCdmaSystemId;
        result.moduleVersion = state.moduleVersion;
        result.apkPackageName = state.apkPackageName;
        result.apkVersion = state.apkVersion;
        result.osVersion = state.osVersion;
        result.model = state.model;
    }
}
