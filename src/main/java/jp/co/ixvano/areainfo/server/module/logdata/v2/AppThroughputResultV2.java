/*
 * Holds one app throughput result in the v2 layout as 53 public fields, each a boxed type or
 * String, so any of them can be null. AppThroughputResultV2Converter.fromV1 builds one from a v1
 * AppThroughputResult. AppThroughputResultV2CsvEncoder.encode turns one into a single CSV row with
 * a column per field. clear() returns an instance to the all-null state a new one starts in, so it
 * can be refilled.
 */
package jp.co.ixvano.areainfo.server.module.logdata.v2;

public class AppThroughputResultV2 {
    public String throughputId;
    public Long startMeasureDate;
    public Long endMeasureDate;
    public String operatorName;
    public String accessPointName;
    public String packageName;
    /**
     * Download statistics come as the count of data points, then max, min, average and median. The
     * upload block below repeats the same five in the same order.
     */
    public Integer downloadDataNum;
    public Long downloadMax;
    public Long downloadMin;
    public Long downloadAvg;
    public Long downloadMed;
    public Integer uploadDataNum;
    public Long uploadMax;
    public Long uploadMin;
    public Long uploadAvg;
    public Long uploadMed;
    /**
     * Start location block of seven values. The end location block that follows has the same seven
     * in the same order.
     */
    public Integer startLocationProvider;
    public Double startLocationLat;
    public Double startLocationLon;
    public Double startLocationAltitude;
    public Float startLocationAccuracy;
    public Float startLocationSpeed;
    public Float startLocationBearing;
    public Integer endLocationProvider;
    public Double endLocationLat;
    public Double endLocationLon;
    public Double endLocationAltitude;
    public Float endLocationAccuracy;
    public Float endLocationSpeed;
    public Float endLocationBearing;
    public Integer startNetworkType;
    public Integer startNetworkDetail;
    public Integer endNetworkType;
    public Integer endNetworkDetail;
    public String startSsid;
    public String endSsid;
    public Integer startLac;
    public Integer startCid;
    public Integer startPsc;
    public Integer startCdmaNetworkId;
    public Integer startCdmaSystemId;
    /**
     * startTac and endTac have no v1 source: fromV1 always sets both to null, so records converted
     * from v1 leave their CSV columns empty.
     */
    public Integer startTac;
    public Integer endLac;
    public Integer endCid;
    public Integer endPsc;
    public Integer endCdmaNetworkId;
    public Integer endCdmaSystemId;
    public Integer endTac;
    public Integer moduleVersion;
    public String apkPackageName;
    public Integer apkVersion;
    public String osVersion;
    public String model;

    /**
     * Resets each of the 53 fields to null. A field added to the class must also be added here, or
     * its old value survives the reset.
     */
    public void clear() {
        throughputId = null;
        startMeasureDate = null;
        endMeasureDate = null;
        operatorName = null;
        accessPointName = null;
        packageName = null;
        downloadDataNum = null;
        downloadMax = null;
        downloadMin = null;
        downloadAvg = null;
        downloadMed = null;
        uploadDataNum = null;
        uploadMax = null;
        uploadMin = null;
        uploadAvg = null;
        uploadMed = null;
        startLocationProvider = null;
        startLocationLat = null;
        startLocationLon = null;
        startLocationAltitude = null;
        startLocationAccuracy = null;
        startLocationSpeed = null;
        startLocationBearing = null;
        endLocationProvider = null;
        endLocationLat = null;
        endLocationLon = null;
        endLocationAltitude = null;
        endLocationAccuracy = null;
        endLocationSpeed = null;
        endLocationBearing = null;
        startNetworkType = null;
        startNetworkDetail = null;
        endNetworkType = null;
        endNetworkDetail = null;
        startSsid = null;
        endSsid = null;
        startLac = null;
        startCid = null;
        startPsc = null;
        startCdmaNetworkId = null;
        startCdmaSystemId = null;
        startTac = null;
        endLac = null;
        endCid = null;
        endPsc = null;
        endCdmaNetworkId = null;
        endCdmaSystemId = null;
        endTac = null;
        moduleVersion = null;
        apkPackageName = null;
        apkVersion = null;
        osVersion = null;
        model = null;
    }
}
