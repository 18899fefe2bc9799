package permission;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lanvivel.speedtest.PermissionUtil;

/**
 * Asks for the location permission when it is missing and answers through the callback. The
 * request runs in a fragment without a view added to the activity, which receives the result.
 */
public class PermissionRequester extends Fragment {
    private static final String[] LOCATION_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION };
    private static final int REQUEST_CODE = 1;

    private PermissionCallback callback;

    public static void request(FragmentActivity activity, PermissionCallback callback) {
        // Only fine location is checked. When it is held, the callback runs at once and no
        // fragment is added.
        if (PermissionUtil.isGranted(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
            callback.onResult(true);
            return;
        }
        PermissionRequester requester = new PermissionRequester();
        requester.callback = callback;
        activity.getSupportFragmentManager().beginTransaction()
                .add(requester, "PermissionRequester").commitAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (callback == null) {
            // recreated by the system: the asker is gone
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            return;
        }
        // The answer arrives in onRequestPermissionsResult, which does not check the request code.
        requestPermissions(LOCATION_PERMISSIONS, REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result, fine location, decides. An empty array comes from an interrupted
        // request and counts as denied.
        boolean granted = grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        // Removed before answering, so the fragment does not stay after the callback runs.
        getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        callback.onResult(granted);
    }
}
