/*
 * Holds one V2 network-type-change log entry as 27 public wrapper fields with no validation, so
 * any field may be null. clear() sets every field back to null, so one instance can be refilled
 * instead of creating a new one.
 */
package jp.co.ixvano.areainfo.server.module.logdata.v2;

/**
 * NetworkTypeChangeログデータクラス(V2).
 */
public class NetworkTypeChangeV2 {

  /**
   * Boxed types are used throughout so that null can mark a missing value, which a primitive field
   * could not.
   */
  public Long measureDate;
  public String operatorName;
  public String accessPointName;
  public Integer beforeLac;
  public Integer beforeCid;
  public Integer beforePsc;
  public Integer beforeCdmaNetworkId;
  public Integer beforeCdmaSystemId;
  /**
   * beforeTac, and afterTac below, are always null on records built by
   * NetworkTypeChangeV2Converter.
   */
  public Integer beforeTac;
  public Integer afterLac;
  public Integer afterCid;
  public Integer afterPsc;
  public Integer afterCdmaNetworkId;
  public Integer afterCdmaSystemId;
  public Integer afterTac;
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
   * クリアメソッド.
   */
  public void clear() {
    // Every field declared above must also be nulled here. A field added to the class but not to
    // this method would keep its old value after clear().
    measureDate = null;
    operatorName = null;
    accessPointName = null;
    beforeLac = null;
    beforeCid = null;
    beforePsc = null;
    beforeCdmaNetworkId = null;
    beforeCdmaSystemId = null;
    beforeTac = null;
    afterLac = null;
    afterCid = null;
    afterPsc = null;
    afterCdmaNetworkId = null;
    afterCdmaSystemId = null;
    afterTac = null;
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
