/*
 * Holds one per-device traffic sample in public boxed fields that may each be null, read in this
 * order by TrafficDeviceCsvEncoder. clear() sets all fourteen fields back to null for reuse.
 */
package jp.co.ixvano.areainfo.server.module.logdata.v1;

public class TrafficDevice {
  public String id;
  public Long measureDate;
  public String operatorName;
  public String accessPointName;
  public Long mobileDownloadTraffic;
  public Long mobileUploadTraffic;
  public Long wifiDownloadTraffic;
  public Long wifiUploadTraffic;
  public Long trafficIntervalTime;
  public Integer moduleVersion;
  public String apkPackageName;
  public Integer apkVersion;
  public String osVersion;
  public String model;

  /**
   * A field missing from this list would survive a reset with stale data from the previous sample.
   */
  public void clear() {
    id = null;
    measureDate = null;
    operatorName = null;
    accessPointName = null;
    mobileDownloadTraffic = null;
    mobileUploadTraffic = null;
    wifiDownloadTraffic = null;
    wifiUploadTraffic = null;
    trafficIntervalTime = null;
    moduleVersion = null;
    apkPackageName = null;
    apkVersion = null;
    osVersion = null;
    model = null;
  }
}
