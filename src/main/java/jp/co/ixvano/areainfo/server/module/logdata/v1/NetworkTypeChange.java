/*
 * Holds one network-type-change record as public, mutable, boxed fields, so each value can be null
 * when it was not set. NetworkTypeChangeCsvEncoder reads the fields in declaration order to build
 * one CSV row. clear() sets every field back to null, which lets one instance be refilled for the
 * next record.
 */
package jp.co.ixvano.areainfo.server.module.logdata.v1;

public class NetworkTypeChange {
  public Long measureDate;
  public String operatorName;
  public String accessPointName;
  public Integer beforeLac;
  public Integer beforeCid;
  public Integer beforePsc;
  public Integer beforeCdmaNetworkId;
  public Integer beforeCdmaSystemId;
  public Integer afterLac;
  public Integer afterCid;
  public Integer afterPsc;
  public Integer afterCdmaNetworkId;
  public Integer afterCdmaSystemId;
  public String ssid;
  public Integer rangeFlg;
  public Integer dataActivity;
  public Integer beforeMobileNetworkType;
  public Integer beforeNetworkDetail;
  public Integer afterMobileNetworkType;
  public Integer afterNetworkDetail;
  public Integer moduleVersion;
  public String apkPackageName;
  public Integer apkVersion;
  public String osVersion;
  public String model;

  /**
   * Every field declared above is reset here; a field added to the class but not to this method
   * would keep its old value across reuse.
   */
  public void clear() {
    measureDate = null;
    operatorName = null;
    accessPointName = null;
    beforeLac = null;
    beforeCid = null;
    beforePsc = null;
    beforeCdmaNetworkId = null;
    beforeCdmaSystemId = null;
    afterLac = null;
    afterCid = null;
    afterPsc = null;
    afterCdmaNetworkId = null;
    afterCdmaSystemId = null;
    ssid = null;
    rangeFlg = null;
    dataActivity = null;
    beforeMobileNetworkType = null;
    beforeNetworkDetail = null;
    afterMobileNetworkType = null;
    afterNetworkDetail = null;
    moduleVersion = null;
    apkPackageName = null;
    apkVersion = null;
    osVersion = null;
    model = null;
  }
}
