/*
 * Checks that NetworkProfile stores its preferences and reads them back, that refreshWifiStatus
 * drops saved line settings once a day has passed since they were saved, and that WifiLocator
 * fills in the profile's Wi-Fi spot by matching the connected SSID against a parsed line tree. All
 * tests use the Robolectric application context, so they write to the app's preference storage and
 * files directory. The helpers split each check into a write step and a reload step. Because of
 * that split, every assertion reads only values that were actually persisted.
 */
package com.lanvivel.speedtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowWifiInfo;

/** The profile's preferences, the daily discard of saved line settings, and the Wi-Fi spot found by SSID. */
@RunWith(RobolectricTestRunner.class)
public class NetworkProfileTest {
  /**
   * Every test in the class reads and writes this context's preference storage and files
   * directory.
   */
  private final Context context = RuntimeEnvironment.getApplication();

  /**
   * Fixes a full set of Wi-Fi line settings and persists them stamped with the given time, which
   * refreshWifiStatus later compares against.
   */
  private NetworkProfile savedWifiProfile(Date when) {
    NetworkProfile profile = new NetworkProfile();
    profile.setWifiKind("2");
    profile.setLineType("6");
    profile.setLineKind("61");
    profile.setCarrier("c1");
    profile.setProvider("p1");
    profile.setCarriers("c1,c2");
    profile.saveWifiPrefs(context, when);
    return profile;
  }

  /**
   * Reads stored preferences into a new profile, so assertions see only what was persisted, then
   * sets networkType to 2, the same value the spot lookup test uses.
   */
  private NetworkProfile loadedWifiProfile() {
    NetworkProfile profile = new NetworkProfile();
    profile.loadPrefs(context);
    profile.networkType = 2;
    return profile;
  }

  @Test
  public void preferencesWrittenAndReadBack() {
    NetworkProfile profile = savedWifiProfile(new Date());
    // These fields are assigned after saveWifiPrefs has already run, so reading them back below
    // shows that a later call in this test writes them out too.
    profile.m_FirstAppBoot = false;
    profile.appVersionCode = 16;
    profile.averageLastUpdated = 1234L;
    profile.rankingLastUpdated = 5678L;
    // Returns true here because no id exists yet; after the reload the same call returns false and
    // keeps the stored id.
    assertTrue(profile.generateUserId());
    // The flag is persisted by this call itself, with no separate save step.
    profile.setDcmShortPacketAndSave(context, true);

    NetworkProfile loaded = loadedWifiProfile();
    assertEquals("6", loaded.getLineType());
    assertEquals("61", loaded.getLineKind());
    assertEquals("c1", loaded.getCarrier());
    assertEquals("p1", loaded.getProvider());
    assertEquals("c1,c2", loaded.getCarriers());
    assertFalse(loaded.m_FirstAppBoot);
    assertEquals(16, loaded.appVersionCode);
    assertEquals(1234L, loaded.averageLastUpdated);
    assertEquals(5678L, loaded.rankingLastUpdated);
    assertTrue(loaded.isDcmShortPacket());
    // the user id survives a restart instead of being made anew
    assertEquals(profile.getUserId(), loaded.getUserId());
    assertFalse(loaded.generateUserId());
  }

  @Test
  public void savedLineSettingsKeptTheSameDayAndClearedADayLater() {
    // A fixed timestamp keeps the offsets exact: 12 hours is 43,200,000 ms and 25 hours is
    // 90,000,000 ms.
    Date saved = new Date(1714550400000L);
    // Half a day after saving, refresh leaves the stored line type in place.
    savedWifiProfile(saved).refreshWifiStatus(context, new Date(saved.getTime() + 12 * 3600 * 1000L));
    assertEquals("6", loadedWifiProfile().getLineType());

    // A new, empty profile is enough here because the clearing acts on the stored values, which
    // the next reload shows are gone.
    new NetworkProfile().refreshWifiStatus(context, new Date(saved.getTime() + 25 * 3600 * 1000L));
    NetworkProfile loaded = loadedWifiProfile();
    // Cleared settings read back as empty strings rather than null, and the carrier list is
    // cleared along with the line type.
    assertEquals("", loaded.getLineType());
    assertEquals("", loaded.getCarriers());
  }

  @Test
  public void lineSettingsWithoutSaveTimeAreCleared() {
    // Writes a line type straight into the "Application" preferences with no save time beside it.
    context.getSharedPreferences("Application", Context.MODE_PRIVATE).edit().putString("line_type", "6").commit();
    // Even at the current time the value is cleared, so a missing save time counts as expired.
    new NetworkProfile().refreshWifiStatus(context, new Date());
    assertEquals("", loadedWifiProfile().getLineType());
  }

  @Test
  public void wifiSpotFoundByConnectedSsid() throws Exception {
    // The tree has one branch whose line kind lists two SSIDs, with the matching one second.
    File file = new File(context.getFilesDir(), "result.xml");
    try (FileOutputStream out = new FileOutputStream(file)) {
      out.write(("<data><mobile_linekinds><mobile_linekind><id>6</id><name>Wi-Fi</name><wifi_kinds>"
          + "<wifi_kind><id>3</id><name>Public</name><line_types><line_type><id>7</id><name>Free</name><line_kinds>"
          + "<line_kind><id>71</id><name>Station</name><ssids><ssid><id>s9</id><name>other-ap</name></ssid>"
          + "<ssid><id>s1</id><name>cafe-ap</name></ssid></ssids></line_kind>"
          + "</line_kinds></line_type></line_types></wifi_kind></wifi_kinds></mobile_linekind></mobile_linekinds></data>")
          .getBytes(StandardCharsets.UTF_8));
    }
    // The settings start with resultEnabled at its default, which the first lookup below depends
    // on.
    AppSettings settings = new AppSettings();
    new MobileLineKindParser().parse(settings, file);
    NetworkProfile profile = new NetworkProfile();
    profile.networkType = 2;
    // Robolectric's shadow WifiManager now reports this SSID and BSSID as the current connection,
    // and the lookup reads them from there.
    WifiInfo info = ShadowWifiInfo.newInstance();
    Shadows.shadowOf(info).setSSID("cafe-ap");
    Shadows.shadowOf(info).setBSSID("00:11:22:33:44:55");
    Shadows.shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);

    // not before the tree is loaded
    assertFalse(WifiLocator.updateWifiSpot(context, profile, settings));
    // Marks the parsed tree as usable for lookups.
    settings.resultEnabled = true;
    // "other-ap" is passed over, so the match is by SSID name, not position. The matched path's
    // names and ids are copied into the profile at each level.
    assertTrue(WifiLocator.updateWifiSpot(context, profile, settings));
    assertEquals("Public", profile.getWifiKindName());
    assertEquals("7", profile.getLineType());
    assertEquals("Free", profile.getLineTypeName());
    assertEquals("71", profile.getLineKind());
    assertEquals("Station", profile.getLineKindName());
    assertEquals("cafe-ap", profile.wifiSsid);
    assertEquals("00:11:22:33:44:55", profile.wifiBssid);
    assertEquals("s1", profile.wifiSpotId);
    assertTrue(profile.wifiSpotFound);

    // Changing the same shadowed object changes what the next lookup reads.
    Shadows.shadowOf(info).setSSID("unknown-ap");
    // An unmatched SSID returns false and resets the SSID and spot id to empty strings instead of
    // keeping the earlier spot.
    assertFalse(WifiLocator.updateWifiSpot(context, profile, settings));
    assertEquals("", profile.wifiSsid);
    assertEquals("", profile.wifiSpotId);
  }
}
