/*
 * Holds one V2 traffic log entry as 23 public, nullable wrapper fields covering mobile and Wi-Fi
 * byte counts, the interval, the network and cell identifiers, and device info. clear() nulls
 * every field so that one instance can be reused.
 */
package jp.co.ixvano.areainfo.server.module.logdata.v2;

/**
 * trafficログデータクラス.
 */
public class TrafficV2 {
  /**
   * Wrapper types let each value be null when it was not recorded. The four traffic counters and
   * the interval use Long, while the identifiers use Integer.
   */
  public Long measureDate;
  public String operatorName;
  public String accessPointName;
  public Long mobileDownloadTraffic;
  public Long mobileUploadTraffic;
  public Long wifiDownloadTraffic;
  public Long wifiUploadTraffic;
  public Long trafficIntervalTime;
  public Integer timing;
  public Integer networkType;
  public Integer networkDetail;
  public String ssid;
  public Integer lac;
  public Integer cid;
  public Integer psc;
  public Integer cdmaNetworkId;
  public Integer cdmaSystemId;
  /**
   * tac is always null on records produced by TrafficV2Converter.
   */
  public Integer tac;
  public Integer moduleVersion;
  public String apkPackageName;
  public Integer apkVersion;
  public String osVersion;
  public String model;

  /**
   * クリアメソッド.
   */
  public void clear() {
    // Every declared field must be reset here; any field left out of this list would survive a
    // call to clear().
    measureDate = null;
    operatorName = null;
    accessPointName = null;
    mobileDownloadTraffic = null;
    mobileUploadTraffic = null;
    wifiDownloadTraffic = null;
    wifiUploadTraffic = null;
    trafficIntervalTime = null;
    timing = null;
    networkType = null;
    networkDetail = null;
    ssid = null;
    lac = null;
    cid = null;
    psc = null;
    cdmaNetworkId = null;
    cdmaSystemId = null;
    tac = null;
    moduleVersion = null;
    apkPackageName = null;
    apkVersion = null;
    osVersion = null;
    model = null;
  }
}
