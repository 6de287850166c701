/*
 * Forwards every permission result to PermissionHelper after the default handling, so screens that
 * extend it get their pending permission callback without overriding anything.
 */
package common.base;

import android.support.v7.app.AppCompatActivity;

import common.permission.PermissionHelper;

/**
 * Base of the screens that ask for permissions through PermissionHelper: it hands the answers on.
 */
public class BaseActivity extends AppCompatActivity {
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.onRequestPermissionsResult(requestCode, grantResults);
    }
}
