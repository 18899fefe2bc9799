/*
 * Encodes a TrafficV2 as one CSV line by passing its 23 fields, in declaration order, to the
 * inherited appendIfNotNull on one StringBuilder. It then deletes the last comma. The method holds
 * no state between calls and only reads the record.
 */
package jp.co.ixvano.areainfo.server.module.logdata.v2;

import jp.co.ixvano.areainfo.server.module.logdata.BaseCsv;

/**
 * TrafficログデータクラスCSVデータ作成クラス.
 */
public class TrafficV2CsvEncoder extends BaseCsv {

  /**
   * TrafficV2データをCSVに変換.
   *
   * @param data CSVに変換するデータ
   * @return 変換後のCSVデータ
   */
  public static String encode(TrafficV2 data) {

    // 256 is only an initial capacity; the builder expands if the line grows longer.
    StringBuilder csv = new StringBuilder(256);

    // The call order here is the CSV column order, starting with measureDate and ending with
    // model, so reordering the calls shifts the columns.
    appendIfNotNull(csv, data.measureDate);
    appendIfNotNull(csv, data.operatorName);
    appendIfNotNull(csv, data.accessPointName);
    appendIfNotNull(csv, data.mobileDownloadTraffic);
    appendIfNotNull(csv, data.mobileUploadTraffic);
    appendIfNotNull(csv, data.wifiDownloadTraffic);
    appendIfNotNull(csv, data.wifiUploadTraffic);
    appendIfNotNull(csv, data.trafficIntervalTime);
    appendIfNotNull(csv, data.timing);
    appendIfNotNull(csv, data.networkType);
    appendIfNotNull(csv, data.networkDetail);
    appendIfNotNull(csv, data.ssid);
    appendIfNotNull(csv, data.lac);
    appendIfNotNull(csv, data.cid);
    appendIfNotNull(csv, data.psc);
    appendIfNotNull(csv, data.cdmaNetworkId);
    appendIfNotNull(csv, data.cdmaSystemId);
    // tac is written like any other field, although it is null for every record converted from V1.
    appendIfNotNull(csv, data.tac);
    appendIfNotNull(csv, data.moduleVersion);
    appendIfNotNull(csv, data.apkPackageName);
    appendIfNotNull(csv, data.apkVersion);
    appendIfNotNull(csv, data.osVersion);
    appendIfNotNull(csv, data.model);

    // 最後の','を削除
    csv.deleteCharAt(csv.lastIndexOf(","));

    return csv.toString();
  }
}
