/*
 * Registers itself as a listener on each provider that is enabled when start runs, and passes each
 * fix straight to the subclass's onLocation; stop unregisters it from every provider. The status
 * and provider on/off callbacks do nothing, so a provider enabled after start is not used until
 * start runs again.
 */
package location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Fixes from android.location.LocationManager, from every enabled provider, on the main thread.
 * Without the location permission it delivers nothing.
 */
public abstract class DefaultLocationTracker implements LocationTracker, LocationListener {
  private static final long MIN_TIME_MS = 1000;
  private final LocationManager locationManager;

  public DefaultLocationTracker(Context context) {
    locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
  }

  protected abstract void onLocation(Location location);

  @Override
  public void start() {
    try {
      for (String provider : locationManager.getProviders(true)) {
        // A minimum distance of 0 leaves MIN_TIME_MS, one second, as the only throttle, and fixes
        // arrive on the main looper.
        locationManager.requestLocationUpdates(provider, MIN_TIME_MS, 0.0f, this, Looper.getMainLooper());
      }
    } catch (SecurityException e) {
      // Undoes the registrations made before the failing provider, so a denied permission leaves
      // none of them active.
      stop();
    }
  }

  @Override
  public void stop() {
    locationManager.removeUpdates(this);
  }

  @Override
  public void onLocationChanged(Location location) {
    onLocation(location);
  }

  @Override
  public void onStatusChanged(String provider, int status, Bundle extras) {
  }

  @Override
  public void onProviderEnabled(String provider) {
  }

  @Override
  public void onProviderDisabled(String provider) {
  }
}
