/*
 * Turns one UdpRttResult into a comma-separated line by passing all 33 of its fields, in
 * declaration order, through the inherited appendIfNotNull helper into one buffer. The last comma
 * is then deleted and the text returned.
 */
package jp.co.ixvano.areainfo.server.module.logdata.v1;

import jp.co.ixvano.areainfo.server.module.logdata.BaseCsv;

public class UdpRttResultCsvEncoder extends BaseCsv {
  /**
   * A null argument throws NullPointerException at the first field read. Each call uses its own
   * buffer.
   */
  public static String encode(UdpRttResult u) {
    StringBuilder sb = new StringBuilder(256);

    appendIfNotNull(sb, u.udpRttId);
    appendIfNotNull(sb, u.operatorName);
    appendIfNotNull(sb, u.accessPointName);
    appendIfNotNull(sb, u.measureDate);
    appendIfNotNull(sb, u.executeResult);
    appendIfNotNull(sb, u.foregroundApp);
    appendIfNotNull(sb, u.sendPacketNum);
    appendIfNotNull(sb, u.receivePacketNum);
    appendIfNotNull(sb, u.sendPacketDataSize);
    appendIfNotNull(sb, u.rttAvg);
    // Location, network, cell and signal columns sit between the measurement figures and the app
    // details, so changing the order here shifts every later column.
    appendIfNotNull(sb, u.locationProvider);
    appendIfNotNull(sb, u.locationLat);
    appendIfNotNull(sb, u.locationLon);
    appendIfNotNull(sb, u.locationAltitude);
    appendIfNotNull(sb, u.locationAccuracy);
    appendIfNotNull(sb, u.locationSpeed);
    appendIfNotNull(sb, u.locationBearing);
    appendIfNotNull(sb, u.networkType);
    appendIfNotNull(sb, u.networkDetail);
    appendIfNotNull(sb, u.ssid);
    appendIfNotNull(sb, u.lac);
    appendIfNotNull(sb, u.cid);
    appendIfNotNull(sb, u.psc);
    appendIfNotNull(sb, u.cdmaNetworkId);
    appendIfNotNull(sb, u.cdmaSystemId);
    appendIfNotNull(sb, u.rsrp);
    appendIfNotNull(sb, u.rsrq);
    appendIfNotNull(sb, u.rssi);
    appendIfNotNull(sb, u.moduleVersion);
    appendIfNotNull(sb, u.apkPackageName);
    appendIfNotNull(sb, u.apkVersion);
    appendIfNotNull(sb, u.osVersion);
    appendIfNotNull(sb, u.model);

    sb.deleteCharAt(sb.lastIndexOf(","));

    return sb.toString();
  }
}
