/*
 * Converts a v1 app throughput result into the v2 class by copying fields one to one. Every field
 * the two versions share is copied as is, with no rescaling or checks, and the two fields new in
 * v2, startTac and endTac, are set to null.
 */
package jp.co.ixvano.areainfo.server.module.logdata.v2;

import jp.co.ixvano.areainfo.server.module.logdata.BaseCsv;
import jp.co.ixvano.areainfo.server.module.logdata.v1.AppThroughputResult;

public class AppThroughputResultV2Converter extends BaseCsv {
    /**
     * Returns a new object and leaves src unchanged. The Long, Integer, Double, Float and String
     * values are shared rather than copied, and since those types are immutable no change can pass
     * between the two objects. A null src throws NullPointerException at the first field read.
     */
    public static AppThroughputResultV2 fromV1(AppThroughputResult src) {
        AppThroughputResultV2 dst = new AppThroughputResultV2();
        dst.throughputId = src.throughputId;
        dst.startMeasureDate = src.startMeasureDate;
        dst.endMeasureDate = src.endMeasureDate;
        dst.operatorName = src.operatorName;
        dst.accessPointName = src.accessPointName;
        dst.packageName = src.packageName;
        dst.downloadDataNum = src.downloadDataNum;
        dst.downloadMax = src.downloadMax;
        dst.downloadMin = src.downloadMin;
        dst.downloadAvg = src.downloadAvg;
        dst.downloadMed = src.downloadMed;
        dst.uploadDataNum = src.uploadDataNum;
        dst.uploadMax = src.uploadMax;
        dst.uploadMin = src.uploadMin;
        dst.uploadAvg = src.uploadAvg;
        dst.uploadMed = src.uploadMed;
        dst.startLocationProvider = src.startLocationProvider;
        dst.startLocationLat = src.startLocationLat;
        dst.startLocationLon = src.startLocationLon;
        dst.startLocationAltitude = src.startLocationAltitude;
        dst.startLocationAccuracy = src.startLocationAccuracy;
        dst.startLocationSpeed = src.startLocationSpeed;
        dst.startLocationBearing = src.startLocationBearing;
        dst.endLocationProvider = src.endLocationProvider;
        dst.endLocationLat = src.endLocationLat;
        dst.endLocationLon = src.endLocationLon;
        dst.endLocationAltitude = src.endLocationAltitude;
        dst.endLocationAccuracy = src.endLocationAccuracy;
        dst.endLocationSpeed = src.endLocationSpeed;
        dst.endLocationBearing = src.endLocationBearing;
        dst.startNetworkType = src.startNetworkType;
        dst.startNetworkDetail = src.startNetworkDetail;
        dst.endNetworkType = src.endNetworkType;
        dst.endNetworkDetail = src.endNetworkDetail;
        dst.startSsid = src.startSsid;
        dst.endSsid = src.endSsid;
        dst.startLac = src.startLac;
        dst.startCid = src.startCid;
        dst.startPsc = src.startPsc;
        dst.startCdmaNetworkId = src.startCdmaNetworkId;
        dst.startCdmaSystemId = src.startCdmaSystemId;
        // A new object already holds null here, so this line and the endTac one below change
        // nothing at run time; they mark the fields v1 does not supply.
        dst.startTac = null;
        dst.endLac = src.endLac;
        dst.endCid = src.endCid;
        dst.endPsc = src.endPsc;
        dst.endCdmaNetworkId = src.endCdmaNetworkId;
        dst.endCdmaSystemId = src.endCdmaSystemId;
        dst.endTac = null;
        dst.moduleVersion = src.moduleVersion;
        dst.apkPackageName = src.apkPackageName;
        dst.apkVersion = src.apkVersion;
        dst.osVersion = src.osVersion;
        dst.model = src.model;
        // The result can go straight to AppThroughputResultV2CsvEncoder.encode, which writes the
        // two null TAC fields as empty columns.
        return dst;
    }
}
