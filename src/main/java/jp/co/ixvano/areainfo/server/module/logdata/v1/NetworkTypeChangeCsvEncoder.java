/*
 * Builds one comma-separated line from a NetworkTypeChange. Its 25 fields pass, in the order they
 * are declared in that class, to the inherited appendIfNotNull helper. The last comma is then
 * deleted and the text returned.
 */
package jp.co.ixvano.areainfo.server.module.logdata.v1;

import jp.co.ixvano.areainfo.server.module.logdata.BaseCsv;

public class NetworkTypeChangeCsvEncoder extends BaseCsv {
  /**
   * A null record throws NullPointerException at the first field read. A buffer with no comma
   * would make lastIndexOf return -1 and deleteCharAt throw.
   */
  public static String encode(NetworkTypeChange n) {
    StringBuilder sb = new StringBuilder(256);

    appendIfNotNull(sb, n.measureDate);
    appendIfNotNull(sb, n.operatorName);
    appendIfNotNull(sb, n.accessPointName);
    // Before and after cell values form two blocks of five in the same order, so column position
    // alone tells them apart.
    appendIfNotNull(sb, n.beforeLac);
    appendIfNotNull(sb, n.beforeCid);
    appendIfNotNull(sb, n.beforePsc);
    appendIfNotNull(sb, n.beforeCdmaNetworkId);
    appendIfNotNull(sb, n.beforeCdmaSystemId);
    appendIfNotNull(sb, n.afterLac);
    appendIfNotNull(sb, n.afterCid);
    appendIfNotNull(sb, n.afterPsc);
    appendIfNotNull(sb, n.afterCdmaNetworkId);
    appendIfNotNull(sb, n.afterCdmaSystemId);
    appendIfNotNull(sb, n.ssid);
    appendIfNotNull(sb, n.rangeFlg);
    appendIfNotNull(sb, n.dataActivity);
    appendIfNotNull(sb, n.beforeMobileNetworkType);
    appendIfNotNull(sb, n.beforeNetworkDetail);
    appendIfNotNull(sb, n.afterMobileNetworkType);
    appendIfNotNull(sb, n.afterNetworkDetail);
    appendIfNotNull(sb, n.moduleVersion);
    appendIfNotNull(sb, n.apkPackageName);
    appendIfNotNull(sb, n.apkVersion);
    appendIfNotNull(sb, n.osVersion);
    appendIfNotNull(sb, n.model);

    // 最後のカンマを消す
    sb.deleteCharAt(sb.lastIndexOf(","));

    return sb.toString();
  }
}
