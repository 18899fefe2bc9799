/*
 * Carries one UDP round-trip result in public boxed fields, each null until set. The fields cover
 * identifiers and operator, packet counts and average round-trip time, location, network and cell
 * state, signal values, and app and device details. UdpRttResultCsvEncoder reads the fields in
 * this declaration order. clear() nulls all thirty-three fields so the object can be reused.
 */
package jp.co.ixvano.areainfo.server.module.logdata.v1;

public class UdpRttResult {
  public String udpRttId;
  public String operatorName;
  public String accessPointName;
  public Long measureDate;
  public Integer executeResult;
  public String foregroundApp;
  public Integer sendPacketNum;
  public Integer receivePacketNum;
  public Long sendPacketDataSize ;
  public Double rttAvg;
  public Integer locationProvider;
  public Double locationLat;
  public Double locationLon;
  public Double locationAltitude;
  public Float locationAccuracy;
  public Float locationSpeed;
  public Float locationBearing;
  public Integer networkType;
  public Integer networkDetail;
  public String ssid;
  public Integer lac;
  public Integer cid;
  public Integer psc;
  public Integer cdmaNetworkId;
  public Integer cdmaSystemId;
  public Integer rsrp;
  public Integer rsrq;
  public Integer rssi;
  public Integer moduleVersion;
  public String apkPackageName;
  public Integer apkVersion;
  public String osVersion;
  public String model;

  /**
   * Every declared field is reset here, including udpRttId, so a reused instance carries nothing
   * over from the previous result.
   */
  public void clear() {
    udpRttId = null;
    operatorName = null;
    accessPointName = null;
    measureDate = null;
    executeResult = null;
    foregroundApp = null;
    sendPacketNum = null;
    receivePacketNum = null;
    sendPacketDataSize = null;
    rttAvg = null;
    locationProvider = null;
    locationLat = null;
    locationLon = null;
    locationAltitude = null;
    locationAccuracy = null;
    locationSpeed = null;
    locationBearing = null;
    networkType = null;
    networkDetail = null;
    ssid = null;
    lac = null;
    cid = null;
    psc = null;
    cdmaNetworkId = null;
    cdmaSystemId = null;
    rsrp = null;
    rsrq = null;
    rssi = null;
    moduleVersion = null;
    apkPackageName = null;
    apkVersion = null;
    osVersion = null;
    model = null;
  }
}
