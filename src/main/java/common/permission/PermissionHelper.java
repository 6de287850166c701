/*
 * Requests the two storage permissions and routes the answer to one static pending callback.
 * requestPermission stores the callback only when a request is actually sent. The activity must
 * forward results to onRequestPermissionsResult, as BaseActivity does, and that call clears the
 * callback so each answer is delivered once.
 */
package common.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Asks for storage permission and reports the answer once to the waiting callback.
 */
public class PermissionHelper {
    private static final String[] PERMISSIONS =
            {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * Only one request can wait at a time; a second request before the answer replaces the first
     * callback, which then never hears back.
     */
    private static PermissionCallback pendingCallback;

    public interface PermissionCallback {
        void onPermissionResult(int requestCode, boolean isPermissionGranted);
    }

    /**
     * Calls back at once when the permissions are already granted, else after the user answers.
     */
    public static void requestPermission(Activity activity, int requestCode, PermissionCallback callback) {
        for (String permission : PERMISSIONS) {
            // One missing permission is enough to ask for both together.
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                pendingCallback = callback;
                ActivityCompat.requestPermissions(activity, PERMISSIONS, requestCode);
                return;
            }
        }
        callback.onPermissionResult(requestCode, true);
    }

    /**
     * Called by BaseActivity with the user's answer. Granted only when every permission is.
     */
    public static void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        // An empty result counts as denied. For example, {granted, denied} gives false, and only
        // all-granted gives true.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        PermissionCallback callback = pendingCallback;
        pendingCallback = null;
        if (callback != null) {
            callback.onPermissionResult(requestCode, granted);
        }
    }
}
