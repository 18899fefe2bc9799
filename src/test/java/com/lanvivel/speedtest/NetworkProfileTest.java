package com.lanvivel.speedtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The profile's preferences and the daily discard of saved line settings. */
@RunWith(RobolectricTestRunner.class)
public class NetworkProfileTest {
  private final Context context = RuntimeEnvironment.getApplication();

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

  private NetworkProfile loadedWifiProfile() {
    NetworkProfile profile = new NetworkProfile();
    profile.loadPrefs(context);
    profile.networkType = 2;
    return profile;
  }

  @Test
  public void preferencesWrittenAndReadBack() {
    NetworkProfile profile = savedWifiProfile(new Date());
    profile.m_FirstAppBoot = false;
    profile.appVersionCode = 16;
    profile.averageLastUpdated = 1234L;
    profile.rankingLastUpdated = 5678L;
    assertTrue(profile.generateUserId());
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
    Date saved = new Date(1714550400000L);
    savedWifiProfile(saved).refreshWifiStatus(context, new Date(saved.getTime() + 12 * 3600 * 1000L));
    assertEquals("6", loadedWifiProfile().getLineType());

    new NetworkProfile().refreshWifiStatus(context, new Date(saved.getTime() + 25 * 3600 * 1000L));
    NetworkProfile loaded = loadedWifiProfile();
    assertEquals("", loaded.getLineType());
    assertEquals("", loaded.getCarriers());
  }

  @Test
  public void lineSettingsWithoutSaveTimeAreCleared() {
    context.getSharedPreferences("Application", Context.MODE_PRIVATE).edit().putString("line_type", "6").commit();
    new NetworkProfile().refreshWifiStatus(context, new Date());
    assertEquals("", loadedWifiProfile().getLineType());
  }
}
