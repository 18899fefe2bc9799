/*
 * Turns one ModuleThroughputResult into a single comma-separated text line. Each of its fields
 * goes, in a fixed order, to the inherited appendIfNotNull helper on one StringBuilder. The last
 * comma in the buffer is then deleted and the text returned. The sequence of calls is the column
 * layout, so the output carries no header and fields can only be told apart by position.
 */
package jp.co.ixvano.areainfo.server.module.logdata.v1;

import jp.co.ixvano.areainfo.server.module.logdata.BaseCsv;

public class ModuleThroughputResultCsvEncoder extends BaseCsv {
  /**
   * A null argument throws NullPointerException at the first field read. Each call builds its own
   * buffer, so no text carries over from one call to the next.
   */
  public static String encode(ModuleThroughputResult m) {
    // 256 is only the starting capacity; the builder grows on its own when the row is longer.
    StringBuilder sb = new StringBuilder(256);

    // Identification and timing columns come first; inserting, removing or swapping any call below
    // shifts every later column by one.
    appendIfNotNull(sb, m.throughputId);
    appendIfNotNull(sb, m.measurementType);
    appendIfNotNull(sb, m.startMeasureDate);
    appendIfNotNull(sb, m.endMeasureDate);
    appendIfNotNull(sb, m.operatorName);
    appendIfNotNull(sb, m.simOperatorName);
    appendIfNotNull(sb, m.accessPointName);
    appendIfNotNull(sb, m.isSameThreshold);
    // Thirteen download columns are followed by thirteen upload columns in the same order, so the
    // two blocks stay aligned by offset.
    appendIfNotNull(sb, m.downloadExecuteResult);
    appendIfNotNull(sb, m.downloadWarmUpThresholdTraffic);
    appendIfNotNull(sb, m.downloadWarmUpThresholdTime);
    appendIfNotNull(sb, m.downloadSessionCount);
    appendIfNotNull(sb, m.downloadThresholdTraffic);
    appendIfNotNull(sb, m.downloadThresholdTime);
    appendIfNotNull(sb, m.downloadMeasureTraffic);
    appendIfNotNull(sb, m.downloadMeasureTime);
    appendIfNotNull(sb, m.downloadDataNum);
    appendIfNotNull(sb, m.downloadMax);
    appendIfNotNull(sb, m.downloadMin);
    appendIfNotNull(sb, m.downloadAvg);
    appendIfNotNull(sb, m.downloadMed);
    appendIfNotNull(sb, m.uploadExecuteResult);
    appendIfNotNull(sb, m.uploadWarmUpThresholdTraffic);
    appendIfNotNull(sb, m.uploadWarmUpThresholdTime);
    appendIfNotNull(sb, m.uploadSessionCount);
    appendIfNotNull(sb, m.uploadThresholdTraffic);
    appendIfNotNull(sb, m.uploadThresholdTime);
    appendIfNotNull(sb, m.uploadMeasureTraffic);
    appendIfNotNull(sb, m.uploadMeasureTime);
    appendIfNotNull(sb, m.uploadDataNum);
    appendIfNotNull(sb, m.uploadMax);
    appendIfNotNull(sb, m.uploadMin);
    appendIfNotNull(sb, m.uploadAvg);
    appendIfNotNull(sb, m.uploadMed);
    // Location values come next, then network type and detail at start and end.
    appendIfNotNull(sb, m.locationProvider);
    appendIfNotNull(sb, m.locationLat);
    appendIfNotNull(sb, m.locationLon);
    appendIfNotNull(sb, m.locationAltitude);
    appendIfNotNull(sb, m.locationAccuracy);
    appendIfNotNull(sb, m.locationSpeed);
    appendIfNotNull(sb, m.locationBearing);
    appendIfNotNull(sb, m.startNetworkType);
    appendIfNotNull(sb, m.startNetworkDetail);
    appendIfNotNull(sb, m.endNetworkType);
    appendIfNotNull(sb, m.endNetworkDetail);
    appendIfNotNull(sb, m.ratOccupancy);
    appendIfNotNull(sb, m.startSsid);
    appendIfNotNull(sb, m.endSsid);
    // Start and end cell identifiers form two blocks of six in the same order, followed by two
    // blocks of five signal values.
    appendIfNotNull(sb, m.startLac);
    appendIfNotNull(sb, m.startCid);
    appendIfNotNull(sb, m.startPsc);
    appendIfNotNull(sb, m.startCdmaNetworkId);
    appendIfNotNull(sb, m.startCdmaSystemId);
    appendIfNotNull(sb, m.startTac);
    appendIfNotNull(sb, m.endLac);
    appendIfNotNull(sb, m.endCid);
    appendIfNotNull(sb, m.endPsc);
    appendIfNotNull(sb, m.endCdmaNetworkId);
    appendIfNotNull(sb, m.endCdmaSystemId);
    appendIfNotNull(sb, m.endTac);
    appendIfNotNull(sb, m.startRsrp);
    appendIfNotNull(sb, m.startRsrq);
    appendIfNotNull(sb, m.startRssi);
    appendIfNotNull(sb, m.startRssnr);
    appendIfNotNull(sb, m.startCqi);
    appendIfNotNull(sb, m.endRsrp);
    appendIfNotNull(sb, m.endRsrq);
    appendIfNotNull(sb, m.endRssi);
    appendIfNotNull(sb, m.endRssnr);
    appendIfNotNull(sb, m.endCqi);
    // App, OS and device details close the row.
    appendIfNotNull(sb, m.moduleVersion);
    appendIfNotNull(sb, m.apkPackageName);
    appendIfNotNull(sb, m.apkVersion);
    appendIfNotNull(sb, m.osVersion);
    appendIfNotNull(sb, m.model);
    appendIfNotNull(sb, m.imei);
    appendIfNotNull(sb, m.shareFlg);

    // 最後のカンマを消す
    sb.deleteCharAt(sb.lastIndexOf(","));

    // If the buffer held no comma, lastIndexOf would give -1 and deleteCharAt would throw
    // StringIndexOutOfBoundsException before this return.
    return sb.toString();
  }
}
