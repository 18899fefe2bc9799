/*
 * Encodes one Traffic as a comma-separated line. Each of its 22 fields goes, in declaration order,
 * through the inherited appendIfNotNull helper into one StringBuilder. After that the last comma
 * is deleted and the text returned.
 */
package jp.co.ixvano.areainfo.server.module.logdata.v1;

import jp.co.ixvano.areainfo.server.module.logdata.BaseCsv;

public class TrafficCsvEncoder extends BaseCsv {
  /**
   * A null argument throws NullPointerException. Column positions follow the call order, so moving
   * a call moves its column and every column after it.
   */
  public static String encode(Traffic t) {
    StringBuilder sb = new StringBuilder(256);

    appendIfNotNull(sb, t.measureDate);
    appendIfNotNull(sb, t.operatorName);
    appendIfNotNull(sb, t.accessPointName);
    appendIfNotNull(sb, t.mobileDownloadTraffic);
    appendIfNotNull(sb, t.mobileUploadTraffic);
    appendIfNotNull(sb, t.wifiDownloadTraffic);
    appendIfNotNull(sb, t.wifiUploadTraffic);
    appendIfNotNull(sb, t.trafficIntervalTime);
    appendIfNotNull(sb, t.timing);
    appendIfNotNull(sb, t.networkType);
    appendIfNotNull(sb, t.networkDetail);
    appendIfNotNull(sb, t.ssid);
    appendIfNotNull(sb, t.lac);
    appendIfNotNull(sb, t.cid);
    appendIfNotNull(sb, t.psc);
    appendIfNotNull(sb, t.cdmaNetworkId);
    appendIfNotNull(sb, t.cdmaSystemId);
    appendIfNotNull(sb, t.moduleVersion);
    appendIfNotNull(sb, t.apkPackageName);
    appendIfNotNull(sb, t.apkVersion);
    appendIfNotNull(sb, t.osVersion);
    appendIfNotNull(sb, t.model);

    // 最後のカンマを消す
    sb.deleteCharAt(sb.lastIndexOf(","));

    return sb.toString();
  }
}
