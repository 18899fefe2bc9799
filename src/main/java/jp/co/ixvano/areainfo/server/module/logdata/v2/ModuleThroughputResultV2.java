/*
 * Carries one module throughput result as 81 nullable public fields, with clear() as its only
 * method. The fields fall into blocks: identifiers and timing, a download block and an upload
 * block laid out alike, one location, start and end network state, start and end cell identity,
 * start and end radio readings, and device details. Nothing here checks values against each other,
 * such as max against min or the end date against the start date, so whatever fills an instance
 * owns that.
 */
package jp.co.ixvano.areainfo.server.module.logdata.v2;

/**
 * One module throughput result in the v2 layout. Every field is boxed so that null can mean "not
 * reported". Unlike AppThroughputResultV2 it holds a single location set instead of start and end
 * sets. It also adds warm-up and threshold settings, RAT occupancy, EARFCN/UARFCN, radio quality
 * at the start and end, and device fields. ModuleThroughputResultV2Converter fills it from a v1
 * result and ModuleThroughputResultV2CsvEncoder writes it as one CSV row.
 */
public class ModuleThroughputResultV2 {
    /**
     * throughputId is a String like the one on the app classes, and nothing here enforces that it
     * is set.
     */
    public String throughputId;
    /**
     * measurementType and isSameThreshold are plain Integer codes, not enums or Boolean, so any
     * int or null fits.
     */
    public Integer measurementType;
    public Long startMeasureDate;
    public Long endMeasureDate;
    public String operatorName;
    public String simOperatorName;
    public String accessPointName;
    public Integer isSameThreshold;
    /**
     * Download block of 13 values: the execute result, the warm-up threshold traffic and time, the
     * session count, the threshold traffic and time, the measured traffic and time, then the
     * count, max, min, average and median of data points. The upload block below has the same 13
     * in the same order.
     */
    public Integer downloadExecuteResult;
    public Long downloadWarmUpThresholdTraffic;
    public Long downloadWarmUpThresholdTime;
    public Integer downloadSessionCount;
    public Long downloadThresholdTraffic;
    public Long downloadThresholdTime;
    public Long downloadMeasureTraffic;
    public Long downloadMeasureTime;
    public Integer downloadDataNum;
    public Long downloadMax;
    public Long downloadMin;
    public Long downloadAvg;
    public Long downloadMed;
    public Integer uploadExecuteResult;
    public Long uploadWarmUpThresholdTraffic;
    public Long uploadWarmUpThresholdTime;
    public Integer uploadSessionCount;
    public Long uploadThresholdTraffic;
    public Long uploadThresholdTime;
    public Long uploadMeasureTraffic;
    public Long uploadMeasureTime;
    public Integer uploadDataNum;
    public Long uploadMax;
    public Long uploadMin;
    public Long uploadAvg;
    public Long uploadMed;
    /**
     * A single location of seven values, in the same order as each location block of
     * AppThroughputResultV2.
     */
    public Integer locationProvider;
    public Double locationLat;
    public Double locationLon;
    public Double locationAltitude;
    public Float locationAccuracy;
    public Float locationSpeed;
    public Float locationBearing;
    public Integer startNetworkType;
    public Integer startNetworkDetail;
    public Integer endNetworkType;
    public Integer endNetworkDetail;
    /**
     * ratOccupancy is a Float, unlike the Integer network fields around it, so it can hold a
     * fraction.
     */
    public Float ratOccupancy;
    public String startSsid;
    public String endSsid;
    /**
     * Start cell identity block of seven, ending with startEarfcnUarfcn. The end block at endLac
     * mirrors it in the same order.
     */
    public Integer startLac;
    public Integer startCid;
    public Integer startPsc;
    public Integer startCdmaNetworkId;
    public Integer startCdmaSystemId;
    public Integer startTac;
    public Integer startEarfcnUarfcn;
    public Integer endLac;
    public Integer endCid;
    public Integer endPsc;
    public Integer endCdmaNetworkId;
    public Integer endCdmaSystemId;
    public Integer endTac;
    public Integer endEarfcnUarfcn;
    /**
     * The start and end radio measurement groups are parallel sets of six: Rsrp, Rsrq, Rssi,
     * Rssnr, Cqi and Tadv.
     */
    public Integer startRsrp;
    public Integer startRsrq;
    public Integer startRssi;
    public Integer startRssnr;
    public Integer startCqi;
    public Integer startTadv;
    public Integer endRsrp;
    public Integer endRsrq;
    public Integer endRssi;
    public Integer endRssnr;
    public Integer endCqi;
    public Integer endTadv;
    /**
     * Device and app details. imei is a String and shareFlg an Integer code, and both can be null
     * like every other field.
     */
    public Integer moduleVersion;
    public String apkPackageName;
    public Integer apkVersion;
    public String osVersion;
    public String model;
    public String imei;
    public Integer shareFlg;

    /**
     * Sets all 81 fields to null, matching a new instance. Any field added to the class needs a
     * line here too, or a reused instance keeps its old value.
     */
    public void clear() {
        throughputId = null;
        measurementType = null;
        startMeasureDate = null;
        endMeasureDate = null;
        operatorName = null;
        simOperatorName = null;
        accessPointName = null;
        isSameThreshold = null;
        downloadExecuteResult = null;
        downloadWarmUpThresholdTraffic = null;
        downloadWarmUpThresholdTime = null;
        downloadSessionCount = null;
        downloadThresholdTraffic = null;
        downloadThresholdTime = null;
        downloadMeasureTraffic = null;
        downloadMeasureTime = null;
        downloadDataNum = null;
        downloadMax = null;
        downloadMin = null;
        downloadAvg = null;
        downloadMed = null;
        uploadExecuteResult = null;
        uploadWarmUpThresholdTraffic = null;
        uploadWarmUpThresholdTime = null;
        uploadSessionCount = null;
        uploadThresholdTraffic = null;
        uploadThresholdTime = null;
        uploadMeasureTraffic = null;
        uploadMeasureTime = null;
        uploadDataNum = null;
        uploadMax = null;
        uploadMin = null;
        uploadAvg = null;
        uploadMed = null;
        locationProvider = null;
        locationLat = null;
        locationLon = null;
        locationAltitude = null;
        locationAccuracy = null;
        locationSpeed = null;
        locationBearing = null;
        startNetworkType = null;
        startNetworkDetail = null;
        endNetworkType = null;
        endNetworkDetail = null;
        ratOccupancy = null;
        startSsid = null;
        endSsid = null;
        startLac = null;
        startCid = null;
        startPsc = null;
        startCdmaNetworkId = null;
        startCdmaSystemId = null;
        startTac = null;
        startEarfcnUarfcn = null;
        endLac = null;
        endCid = null;
        endPsc = null;
        endCdmaNetworkId = null;
        endCdmaSystemId = null;
        endTac = null;
        endEarfcnUarfcn = null;
        startRsrp = null;
        startRsrq = null;
        startRssi = null;
        startRssnr = null;
        startCqi = null;
        startTadv = null;
        endRsrp = null;
        endRsrq = null;
        endRssi = null;
        endRssnr = null;
        endCqi = null;
        endTadv = null;
        moduleVersion = null;
        apkPackageName = null;
        apkVersion = null;
        osVersion = null;
        model = null;
        imei = null;
        shareFlg = null;
    }
}
