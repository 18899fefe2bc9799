package geo;

import com.google.android.gms.maps.model.LatLng;

/**
 * A position that can be overwritten in place; LatLng itself is immutable.
 */
public class MutableLatLng {
  private double latitude;
  private double longitude;

  public MutableLatLng(double latitude, double longitude) {
    this.latitude = latitude;
    this.longitude = longitude;
  }

  public LatLng getLatLng() {
    // Builds a new LatLng on each call, so later calls to set never change one already returned.
    return new LatLng(latitude, longitude);
  }

  /**
   * latLng must not be null.
   */
  public void set(LatLng latLng) {
    this.latitude = latLng.latitude;
    this.longitude = latLng.longitude;
  }

  /**
   * Valid when inside the coordinate ranges and not the 0,0 that stands for "no position".
   */
  public boolean isValid() {
    // The bounds are inclusive, so 90 and -180 pass. Only the exact pair 0,0 is refused; 0 on one
    // axis alone is valid.
    return latitude >= -90.0 && latitude <= 90.0 && longitude >= -180.0 && longitude <= 180.0
        && !(latitude == 0.0 && longitude == 0.0);
  }
}
