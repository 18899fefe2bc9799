/*
 * Produces one comma-separated line from a TrafficDevice by sending its fourteen fields, id first,
 * through the inherited appendIfNotNull helper. The final comma in the buffer is then deleted.
 */
package jp.co.ixvano.areainfo.server.module.logdata.v1;

import jp.co.ixvano.areainfo.server.module.logdata.BaseCsv;

public class TrafficDeviceCsvEncoder extends BaseCsv {
  /**
   * Throws NullPointerException for a null argument. Throws StringIndexOutOfBoundsException if no
   * comma ends up in the buffer.
   */
  public static String encode(TrafficDevice t) {
    StringBuilder sb = new StringBuilder(256);

    appendIfNotNull(sb, t.id);
    appendIfNotNull(sb, t.measureDate);
    appendIfNotNull(sb, t.operatorName);
    appendIfNotNull(sb, t.accessPointName);
    appendIfNotNull(sb, t.mobileDownloadTraffic);
    appendIfNotNull(sb, t.mobileUploadTraffic);
    appendIfNotNull(sb, t.wifiDownloadTraffic);
    appendIfNotNull(sb, t.wifiUploadTraffic);
    appendIfNotNull(sb, t.trafficIntervalTime);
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
