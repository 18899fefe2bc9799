/*
 * Static helpers for Android runtime permission checks and requests, plus the screen-width and
 * dp-to-pixel conversions that NamedItemAdapter uses.
 */
package com.lanvivel.speedtest;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public abstract class PermissionUtil {
  private static final String[] fineLocationPermissions = {
    Manifest.permission.ACCESS_FINE_LOCATION
  };

  private static final String[] backgroundLocationPermissions = {
    Manifest.permission.ACCESS_FINE_LOCATION,
    Manifest.permission.ACCESS_BACKGROUND_LOCATION
  };

  static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
    ActivityCompat.requestPermissions(activity, permissions, requestCode);
  }

  /**
   * Below API 23 permissions are granted at install time, so true is returned without asking the
   * system.
   */
  public static boolean isGranted(Context context, String permission) {
    return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
        || ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
  }

  static boolean hasPhoneStatePermission(Activity activity) {
    return ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
  }

  /**
   * True when either fine or background location is granted.
   */
  static boolean hasLocationPermission(Activity activity) {
    boolean fine = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    boolean bg = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED;
    return fine || bg;
  }

  /**
   * The fine-plus-background pair is checked only when the API level is exactly Q; any other level
   * checks fine location alone. Returns the permissions not yet granted, or an empty array when
   * all are granted.
   */
  static String[] missingPermissions(Context context) {
    String[] perms = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && Build.VERSION.SDK_INT == Build.VERSION_CODES.Q
        ? backgroundLocationPermissions
        : fineLocationPermissions;

    List<String> missing = new ArrayList<String>();
    for (String p : perms) {
      if (!isGranted(context, p)) {
        missing.add(p);
      }
    }
    return missing.toArray(new String[0]);
  }

  public static int screenWidth(Context context) {
    return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
  }

  /**
   * Multiplies by the system display density and truncates: 10 dp at density 2.625 gives 26.25, so
   * 26 px.
   */
  public static int dpToPx(int dp) {
    return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
  }

  public static void consume(Object obj) {
  }
}
