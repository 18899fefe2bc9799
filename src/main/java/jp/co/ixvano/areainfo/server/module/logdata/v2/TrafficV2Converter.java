/*
 * Converts a V1 traffic record into a new TrafficV2 by copying every shared field by reference,
 * except tac, which is set to null. The single static method keeps no state and does not modify
 * its input.
 */
package jp.co.ixvano.areainfo.server.module.logdata.v2;

import jp.co.ixvano.areainfo.server.module.logdata.BaseCsv;
import jp.co.ixvano.areainfo.server.module.logdata.v1.Traffic;

/**
 * Trafficログデータ変換クラス(V1->V2).
 */
public class TrafficV2Converter extends BaseCsv {

  /**
   * TrafficV1データをTrafficV2データに変換.
   *
   * @param data V1データ
   * @return V2データ
   */
  public static TrafficV2 fromV1(Traffic data) {
    TrafficV2 v2 = new TrafficV2();

    // A null argument throws NullPointerException at this first field read.
    v2.measureDate = data.measureDate;
    v2.operatorName = data.operatorName;
    v2.accessPointName = data.accessPointName;
    // The traffic counters and the interval are copied as they are, with no scaling or check for
    // negative values.
    v2.mobileDownloadTraffic = data.mobileDownloadTraffic;
    v2.mobileUploadTraffic = data.mobileUploadTraffic;
    v2.wifiDownloadTraffic = data.wifiDownloadTraffic;
    v2.wifiUploadTraffic = data.wifiUploadTraffic;
    v2.trafficIntervalTime = data.trafficIntervalTime;
    v2.timing = data.timing;
    v2.networkType = data.networkType;
    v2.networkDetail = data.networkDetail;
    v2.ssid = data.ssid;
    v2.lac = data.lac;
    v2.cid = data.cid;
    v2.psc = data.psc;
    v2.cdmaNetworkId = data.cdmaNetworkId;
    v2.cdmaSystemId = data.cdmaSystemId;
    // The TAC is always null in the result, even though the other cell identifiers are copied.
    v2.tac = null;
    v2.moduleVersion = data.moduleVersion;
    v2.apkPackageName = data.apkPackageName;
    v2.apkVersion = data.apkVersion;
    v2.osVersion = data.osVersion;
    v2.model = data.model;

    // Each call returns a new object owned by the caller.
    return v2;
  }
}
