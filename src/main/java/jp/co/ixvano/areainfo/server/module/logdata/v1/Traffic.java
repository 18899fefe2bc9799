/*
 * Carries one traffic measurement in public boxed fields, where null marks a value that was not
 * set. TrafficCsvEncoder writes the fields out in this declaration order. clear() nulls every
 * field so the object can be refilled for another sample.
 */
package jp.co.ixvano.areainfo.server.module.logdata.v1;

public class Traffic {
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
  public Integer moduleVersion;
  public String apkPackageName;
  public Integer apkVersion;
  public String osVersion;
  public String model;

  /**
   * Keep this list in step with the fields; any field left out here keeps its previous value when
   * the instance is reused.
   */
  public void clear() {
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
    moduleVersion = null;
    apkPackageName = null;
    apkVersion = null;
    osVersion = null;
    model = null;
  }
}
