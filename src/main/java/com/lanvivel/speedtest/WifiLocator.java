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

    WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService("wifi");
    WifiInfo info = wm.getConnectionInfo();
    String ssid = "";
    String bssid = "";
    // A hidden network is treated like no network, so the result is false.
    if (info != null && !info.getHiddenSSID()) {
      ssid = SpeedTestApplication.stripQuotes(info.getSSID());
      bssid = info.getBSSID();
    }
    if (ssid == null || ssid.isEmpty()) {
      return false;
    }
    // These fields are cleared before the search, so they stay blank when no spot matches.
    profile.wifiBssid = "";
    profile.wifiSsid = "";
    profile.wifiSpotId = "";

    for (AppSettings.MobileLineKind kind : settings.mobileLineKinds) {
      if (kind == null) {
        continue;
      }
      for (AppSettings.WifiKind city : kind.wifiKinds) {
        if (city == null) {
          continue;
        }
        for (AppSettings.LineType carrier : city.lineTypes) {
          if (carrier == null) {
            continue;
          }
          for (AppSettings.LineKind site : carrier.lineKinds) {
            if (site == null) {
              continue;
            }
            for (AppSettings.NamedItem spot : site.ssids) {
              // A spot matches on its text field. The first match in region, city, carrier, site
              // order wins.
              if (spot == null || ssid.isEmpty() || !spot.text.equals(ssid)) {
                continue;
              }
              profile.setWifiKind(city.name);
              profile.setWifiKindName(city.text);
              profile.setLineType(carrier.name);
              profile.setLineTypeName(carrier.text);
              profile.setLineKind(site.name);
              profile.setLineKindName(site.text);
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
