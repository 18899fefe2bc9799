/*
 * Builds a version-2 throughput record from a version-1 record by copying each field the two types
 * share into a fresh ModuleThroughputResultV2. The single static method holds no state and only
 * reads its input. Four radio fields (start and end EARFCN/UARFCN, start and end timing advance)
 * are set to null rather than taken from the input.
 */
package jp.co.ixvano.areainfo.server.module.logdata.v2;

import jp.co.ixvano.areainfo.server.module.logdata.BaseCsv;
import jp.co.ixvano.areainfo.server.module.logdata.v1.ModuleThroughputResult;

/**
 * Throughputログデータ変換クラス(V1->V2).
 */
public class ModuleThroughputResultV2Converter extends BaseCsv {

  /**
   * ModuleThroughputResultデータをModuleThroughputResultV2データに変換.
   *
   * @param data V1データ
   * @return V2データ
   */
  public static ModuleThroughputResultV2 fromV1(ModuleThroughputResult data) {
    ModuleThroughputResultV2 v2 = new ModuleThroughputResultV2();

    // A null argument throws NullPointerException here, at the first field read, so nothing is
    // returned for it. Each assignment copies a reference, so the V1 and V2 objects share the same
    // boxed values and strings. The order of these assignments has no effect, unlike the encoder,
    // where the order of calls sets the column order.
    v2.throughputId = data.throughputId;
    v2.measurementType = data.measurementType;
    v2.startMeasureDate = data.startMeasureDate;
    v2.endMeasureDate = data.endMeasureDate;
    v2.operatorName = data.operatorName;
    v2.simOperatorName = data.simOperatorName;
    v2.isSameThreshold = data.isSameThreshold;
    v2.accessPointName = data.accessPointName;

    // The download and upload blocks are copied unchanged, with no unit conversion or
    // recalculation of the max, min, average or median values.
    v2.downloadExecuteResult = data.downloadExecuteResult;
    v2.downloadWarmUpThresholdTraffic = data.downloadWarmUpThresholdTraffic;
    v2.downloadWarmUpThresholdTime = data.downloadWarmUpThresholdTime;
    v2.downloadSessionCount = data.downloadSessionCount;
    v2.downloadThresholdTraffic = data.downloadThresholdTraffic;
    v2.downloadThresholdTime = data.downloadThresholdTime;
    v2.downloadMeasureTraffic = data.downloadMeasureTraffic;
    v2.downloadMeasureTime = data.downloadMeasureTime;
    v2.downloadDataNum = data.downloadDataNum;
    v2.downloadMax = data.downloadMax;
    v2.downloadMin = data.downloadMin;
    v2.downloadAvg = data.downloadAvg;
    v2.downloadMed = data.downloadMed;
    v2.uploadExecuteResult = data.uploadExecuteResult;
    v2.uploadWarmUpThresholdTraffic = data.uploadWarmUpThresholdTraffic;
    v2.uploadWarmUpThresholdTime = data.uploadWarmUpThresholdTime;
    v2.uploadSessionCount = data.uploadSessionCount;
    v2.uploadThresholdTraffic = data.uploadThresholdTraffic;
    v2.uploadThresholdTime = data.uploadThresholdTime;
    v2.uploadMeasureTraffic = data.uploadMeasureTraffic;
    v2.uploadMeasureTime = data.uploadMeasureTime;
    v2.uploadDataNum = data.uploadDataNum;
    v2.uploadMax = data.uploadMax;
    v2.uploadMin = data.uploadMin;
    v2.uploadAvg = data.uploadAvg;
    v2.uploadMed = data.uploadMed;

    v2.locationProvider = data.locationProvider;
    v2.locationLat = data.locationLat;
    v2.locationLon = data.locationLon;
    v2.locationAltitude = data.locationAltitude;
    v2.locationAccuracy = data.locationAccuracy;
    v2.locationSpeed = data.locationSpeed;
    v2.locationBearing = data.locationBearing;

    v2.startNetworkType = data.startNetworkType;
    v2.startNetworkDetail = data.startNetworkDetail;
    v2.endNetworkType = data.endNetworkType;
    v2.endNetworkDetail = data.endNetworkDetail;
    v2.ratOccupancy = data.ratOccupancy;
    v2.startSsid = data.startSsid;
    v2.endSsid = data.endSsid;
    v2.startLac = data.startLac;
    v2.startCid = data.startCid;
    v2.startPsc = data.startPsc;
    v2.startCdmaNetworkId = data.startCdmaNetworkId;
    v2.startCdmaSystemId = data.startCdmaSystemId;
    v2.startTac = data.startTac;
    // The start EARFCN/UARFCN is always null in the result, whatever the V1 record holds.
    v2.startEarfcnUarfcn = null;
    v2.endLac = data.endLac;
    v2.endCid = data.endCid;
    v2.endPsc = data.endPsc;
    v2.endCdmaNetworkId = data.endCdmaNetworkId;
    v2.endCdmaSystemId = data.endCdmaSystemId;
    v2.endTac = data.endTac;
    // The end EARFCN/UARFCN is nulled in the same way as the start value.
    v2.endEarfcnUarfcn = null;
    v2.startRsrp = data.startRsrp;
    v2.startRsrq = data.startRsrq;
    v2.startRssi = data.startRssi;
    v2.startRssnr = data.startRssnr;
    v2.startCqi = data.startCqi;
    // The start timing advance is always null in the result, while the neighbouring
    // RSRP/RSRQ/RSSI/RSSNR/CQI values are copied.
    v2.startTadv = null;
    v2.endRsrp = data.endRsrp;
    v2.endRsrq = data.endRsrq;
    v2.endRssi = data.endRssi;
    v2.endRssnr = data.endRssnr;
    v2.endCqi = data.endCqi;
    // The end timing advance is nulled to match the start value.
    v2.endTadv = null;

    v2.moduleVersion = data.moduleVersion;
    v2.apkPackageName = data.apkPackageName;
    v2.apkVersion = data.apkVersion;
    v2.osVersion = data.osVersion;
    v2.model = data.model;
    v2.imei = data.imei;
    v2.shareFlg = data.shareFlg;

    // Each call returns a newly created object, and the V1 input is never modified.
    return v2;
  }
}
