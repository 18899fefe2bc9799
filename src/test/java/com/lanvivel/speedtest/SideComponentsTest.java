/*
 * Checks the Wi-Fi signal service, the location service and the preferences screen by starting
 * each one directly. The service tests build and start a service with Robolectric and feed it a
 * system value through a shadow: an RSSI, or a simulated location. They then poll the
 * application's sent broadcasts with awaitBroadcast until the expected action appears. The
 * location test also reads the position back from the application's settings object. The
 * preference test clicks the first list row and checks both the settings object and the stored
 * shared preference.
 */
package com.lanvivel.speedtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.ListView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowWifiInfo;

/** The services and the preferences screen nothing in the app starts, working when started. */
@RunWith(RobolectricTestRunner.class)
public class SideComponentsTest {
  private final SpeedTestApplication app = (SpeedTestApplication) RuntimeEnvironment.getApplication();

  /**
   * Polls the application's sent broadcasts up to 50 times with 100 ms sleeps, about 5 s in all,
   * and returns the first one with the given action, so a broadcast sent shortly after the call is
   * still found.
   */
  private Intent awaitBroadcast(String action) throws InterruptedException {
    for (int i = 0; i < 50; i++) {
      List<Intent> intents = shadowOf(app).getBroadcastIntents();
      // Scans a copy of the list taken as an array, so broadcasts recorded while the loop runs
      // don't change what it iterates.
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

    // startCommand(0, 1) passes no flags and start id 1; by the time it returns, the service must
    // be in the foreground with notification id 2.
    ServiceController<WifiSignalStrengthService> controller = Robolectric.buildService(WifiSignalStrengthService.class).create().startCommand(0, 1);
    assertEquals(2, shadowOf(controller.get()).getLastForegroundNotificationId());
    // The RSSI of -61 set above arrives as the string extra "-61".
    assertEquals("-61", awaitBroadcast("MY_ACTION").getStringExtra("message"));
    controller.destroy();
  }

  @Test
  public void locationFixReachesProfileAndBroadcast() throws Exception {
    // Fine location is granted before the service starts, so it can ask LocationManager for
    // updates.
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    ServiceController<LocationServiceManager> controller = Robolectric.buildService(LocationServiceManager.class).create().startCommand(0, 1);
    assertEquals(1, shadowOf(controller.get()).getLastForegroundNotificationId());

    Location fix = new Location(LocationManager.GPS_PROVIDER);
    fix.setLatitude(35.681858);
    fix.setLongitude(139.766046);
    fix.setTime(System.currentTimeMillis());
    fix.setAltitude(40.0);
    shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    // Idling the main looper delivers the simulated location to listeners registered on it before
    // the settings are read.
    shadowOf(Looper.getMainLooper()).idle();

    assertEquals(35.681858, app.getSettings().getGpsLatLng().latitude, 1e-9);
    assertEquals(139.766046, app.getSettings().getGpsLatLng().longitude, 1e-9);
    // The altitude of 40.0 is kept as the text "40.0".
    assertEquals("40.0", app.getSettings().getAltitude());
    awaitBroadcast("location_update");
    controller.destroy();
  }

  @Test
  public void shortPacketPreferenceSaved() {
    ResultPreference activity = Robolectric.buildActivity(ResultPreference.class).setup().get();
    ListView list = activity.getListView();
    assertFalse(app.getSettings().isDcmShortPacket());

    // Clicking row 0 of the preference list turns on the short-packet option, which starts out
    // false.
    list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

    assertTrue(app.getSettings().isDcmShortPacket());
    // The value is also written to the "Application" shared preferences under dcm_short_packet, so
    // it outlives the settings object.
    assertTrue(app.getSharedPreferences("Application", Context.MODE_PRIVATE).getBoolean("dcm_short_packet", false));
  }
}
