/*
 * Converts a V1 network-type-change record into a new NetworkTypeChangeV2 by copying each shared
 * field by reference, in declaration order. beforeTac and afterTac are set to null rather than
 * read from the input. The static method keeps no state and leaves its argument unchanged.
 */
package jp.co.ixvano.areainfo.server.module.logdata.v2;

import jp.co.ixvano.areainfo.server.module.logdata.BaseCsv;
import jp.co.ixvano.areainfo.server.module.logdata.v1.NetworkTypeChange;

/**
 * NetworkTypeChangeログデータ変換クラス(V1->V2).
 */
public class NetworkTypeChangeV2Converter extends BaseCsv {

  /**
   * NetworkTypeChangeV1データをNetworkTypeChangeV2データに変換.
   *
   * @param data V1データ
   * @return V2データ
   */
  public static NetworkTypeChangeV2 fromV1(NetworkTypeChange data) {
    NetworkTypeChangeV2 v2 = new NetworkTypeChangeV2();

    // A null argument throws NullPointerException at this first field read.
    v2.measureDate = data.measureDate;
    v2.operatorName = data.operatorName;
    v2.accessPointName = data.accessPointName;
    v2.beforeLac = data.beforeLac;
    v2.beforeCid = data.beforeCid;
    v2.beforePsc = data.beforePsc;
    v2.beforeCdmaNetworkId = data.beforeCdmaNetworkId;
    v2.beforeCdmaSystemId = data.beforeCdmaSystemId;
    // The before-cell TAC is always null in the result, while the other before-cell identifiers
    // are copied.
    v2.beforeTac = null;
    v2.afterLac = data.afterLac;
    v2.afterCid = data.afterCid;
    v2.afterPsc = data.afterPsc;
    v2.afterCdmaNetworkId = data.afterCdmaNetworkId;
    v2.afterCdmaSystemId = data.afterCdmaSystemId;
    // The after-cell TAC is nulled in the same way.
    v2.afterTac = null;
    v2.ssid = data.ssid;
    v2.rangeFlg = data.rangeFlg;
    v2.dataActivity = data.dataActivity;
    v2.beforeMobileNetworkType = data.beforeMobileNetworkType;
    v2.beforeNetworkDetail = data.beforeNetworkDetail;
    v2.afterMobileNetworkType = data.afterMobileNetworkType;
    v2.afterNetworkDetail = data.afterNetworkDetail;
    v2.moduleVersion = data.moduleVersion;
    v2.apkPackageName = data.apkPackageName;
    v2.apkVersion = data.apkVersion;
    v2.osVersion = data.osVersion;
    v2.model = data.model;

    // A new object is returned on every call.
    return v2;
  }
}
