/*
 * Matches the connected Wi-Fi network against the spot tree in AppSettings and, on a match, copies
 * the spot's Wi-Fi kind, line type and line kind into a NetworkProfile.
 */
package com.lanvivel.speedtest;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public abstract class WifiLocator {
  /**
   * Returns true only if the connected SSID matches a wifi spot in settings.mobileLineKinds, and then
   * fills the profile from that spot.
   */
  public static boolean updateWifiSpot(Context context, NetworkProfile profile, AppSettings settings) {
    if (context == null || profile == null || settings == null || !settings.resultEnabled) {
      return false;
    }

    WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    WifiInfo info = wm.getConnectionInfo();
    String ssid = "";
    String bssid = "";
    // A null connection info or a hidden SSID leaves ssid empty, and the check below then returns
    // false.
    if (info != null && !info.getHiddenSSID()) {
      ssid = SpeedTestApplication.stripQuotes(info.getSSID());
      bssid = info.getBSSID();
    }
    if (ssid == null || ssid.isEmpty()) {
      return false;
    }
    // These three are blanked before the search, so with no match they stay empty while the
    // profile's other fields keep their values.
    profile.wifiBssid = "";
    profile.wifiSsid = "";
    profile.wifiSpotId = "";

    for (AppSettings.MobileLineKind kind : settings.mobileLineKinds) {
      if (kind == null) {
        continue;
      }
      for (AppSettings.WifiKind wifiKind : kind.wifiKinds) {
        if (wifiKind == null) {
          continue;
        }
        for (AppSettings.LineType lineType : wifiKind.lineTypes) {
          if (lineType == null) {
            continue;
          }
          for (AppSettings.LineKind lineKind : lineType.lineKinds) {
            if (lineKind == null) {
              continue;
            }
            for (AppSettings.NamedItem spot : lineKind.ssids) {
              // A spot matches on its text field. The first match in mobile line kind, Wi-Fi kind,
              // line type, line kind order wins.
              if (spot == null || ssid.isEmpty() || !spot.text.equals(ssid)) {
                continue;
              }
              profile.setWifiKind(wifiKind.name);
              profile.setWifiKindName(wifiKind.text);
              profile.setLineType(lineType.name);
              profile.setLineTypeName(lineType.text);
              profile.setLineKind(lineKind.name);
              profile.setLineKindName(lineKind.text);
              // On a match, carrier and provider are cleared and the BSSID, SSID and spot name
              // recorded; for example, a spot named S1 whose text equals the connected SSID sets
              // wifiSpotId to S1.
              profile.setCarrier("");
              profile.setCarrierName("");
              profile.setProvider("");
              profile.setProviderName("");
              profile.wifiBssid = bssid;
              profile.wifiSsid = ssid;
              profile.wifiSpotId = spot.name;
              profile.wifiSpotFound = true;
              return true;
            }
          }
        }
      }
    }
    return false;
  }
}
