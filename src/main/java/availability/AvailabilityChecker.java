package availability;

import android.content.Context;

/**
 * Whether the fused location provider can be used: 0 when it can (it answers from the system's
 * location service), 1 when the device has no location service.
 */
public class AvailabilityChecker {
  public static final int SUCCESS = 0;
  public static final int SERVICE_MISSING = 1;

  public static int check(Context context) {
    // Only the presence of the location service is checked, not whether location is turned on.
    return context.getSystemService(Context.LOCATION_SERVICE) != null ? SUCCESS : SERVICE_MISSING;
  }
}
