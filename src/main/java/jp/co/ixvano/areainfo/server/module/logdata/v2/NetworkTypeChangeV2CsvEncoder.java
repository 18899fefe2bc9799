/*
 * Turns a NetworkTypeChangeV2 into one CSV line. It passes all 27 of its fields, in the same order
 * the class declares them, to the inherited appendIfNotNull on a single StringBuilder, then
 * removes the final comma. No state is shared between calls.
 */
package jp.co.ixvano.areainfo.server.module.logdata.v2;

import jp.co.ixvano.areainfo.server.module.logdata.BaseCsv;

/**
 * NetworkTypeChangeログデータクラス(V2)CSVデータ作成クラス.
 */
public class NetworkTypeChangeV2CsvEncoder extends BaseCsv {

  /**
   * NetworkTypeChangeV2データをEncodedStringに変換.
   *
   * @param data CSVに変換するデータ
   * @return 変換後のCSVデータ
   */
  public static String encode(NetworkTypeChangeV2 data) {
    StringBuilder csv = new StringBuilder(256);

    // The order of these calls defines the CSV columns, so changing it or inserting a field moves
    // every later column.
    appendIfNotNull(csv, data.measureDate);
    appendIfNotNull(csv, data.operatorName);
    appendIfNotNull(csv, data.accessPointName);
    appendIfNotNull(csv, data.beforeLac);
    appendIfNotNull(csv, data.beforeCid);
    appendIfNotNull(csv, data.beforePsc);
    appendIfNotNull(csv, data.beforeCdmaNetworkId);
    appendIfNotNull(csv, data.beforeCdmaSystemId);
    // beforeTac and afterTac are written whether or not they are set; for records made by the V1
    // converter, both are null.
    appendIfNotNull(csv, data.beforeTac);
    appendIfNotNull(csv, data.afterLac);
    appendIfNotNull(csv, data.afterCid);
    appendIfNotNull(csv, data.afterPsc);
    appendIfNotNull(csv, data.afterCdmaNetworkId);
    appendIfNotNull(csv, data.afterCdmaSystemId);
    appendIfNotNull(csv, data.afterTac);
    appendIfNotNull(csv, data.ssid);
    appendIfNotNull(csv, data.rangeFlg);
    appendIfNotNull(csv, data.dataActivity);
    appendIfNotNull(csv, data.beforeMobileNetworkType);
    appendIfNotNull(csv, data.beforeNetworkDetail);
    appendIfNotNull(csv, data.afterMobileNetworkType);
    appendIfNotNull(csv, data.afterNetworkDetail);
    appendIfNotNull(csv, data.moduleVersion);
    appendIfNotNull(csv, data.apkPackageName);
    appendIfNotNull(csv, data.apkVersion);
    appendIfNotNull(csv, data.osVersion);
    // model is the 27th and final field.
    appendIfNotNull(csv, data.model);

    // 最後の','を削除
    csv.deleteCharAt(csv.lastIndexOf(","));

    return csv.toString();
  }
}
