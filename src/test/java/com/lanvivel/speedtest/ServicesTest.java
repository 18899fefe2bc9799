package com.lanvivel.speedtest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowWifiInfo;

/** The services nothing in the app starts, working when started. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
  private final Application app = RuntimeEnvironment.getApplication();

  private Intent awaitBroadcast(String action) throws InterruptedException {
    for (int i = 0; i < 50; i++) {
      List<Intent> intents = shadowOf(app).getBroadcastIntents();
      for (Intent intent : intents.toArray(new Intent[0])) {
        if (action.equals(intent.getAction())) {
          return intent;
        }
      }
      Thread.sleep(100);
    }
    throw new AssertionError("no " + action + " broadcast");
  }

  @Test
  public void wifiSignalBroadcast() throws Exception {
    WifiInfo info = ShadowWifiInfo.newInstance();
    shadowOf(info).setRssi(-61);
    shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);

    ServiceController<WifiSignalStrengthService> controller = Robolectric.buildService(WifiSignalStrengthService.class).create().startCommand(0, 1);
    assertEquals(2, shadowOf(controller.get()).getLastForegroundNotificationId());
    assertEquals("-61", awaitBroadcast("MY_ACTION").getStringExtra("message"));
    controller.destroy();
  }
}
