/*
 * Runs a runtime permission request for a calling activity. startActivityForResult puts the
 * permissions into the intent and starts this screen under the caller's request code. onCreate
 * answers PERMISSIONS_GRANTED at once when no permissions were passed, the device is older than
 * Android 6, or all are already held. Otherwise it asks the system, and onRequestPermissionsResult
 * checks again, shows a toast on refusal and finishes with the outcome.
 */
package cn.raltazo.icareclient.permissions;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import cn.raltazo.icareclient.util.ToastHelper;

/**
 * A screen without a view that asks for runtime permissions and answers its caller with
 * PERMISSIONS_GRANTED (0) or PERMISSIONS_DENIED (1).
 */
public class PermissionsActivity extends Activity {
    public static final int PERMISSIONS_GRANTED = 0;
    public static final int PERMISSIONS_DENIED = 1;

    private static final String EXTRA_PERMISSIONS = "extra_permissions";
    /**
     * Code for the system request only; the caller's own requestCode reaches the caller's
     * onActivityResult instead.
     */
    private static final int PERMISSION_REQUEST_CODE = 0;

    public static void startActivityForResult(Activity activity, int requestCode, String... permissions) {
        Intent intent = new Intent(activity, PermissionsActivity.class);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
        // before Android 6 permissions are granted on install
        if (permissions == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || !new PermissionsChecker(this).lacksPermissions(permissions)) {
            setResult(PERMISSIONS_GRANTED);
            finish();
        } else if (savedInstanceState == null) {
            // after a recreation the request is still pending
            requestPermissions(permissions, PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Checks again with PermissionsChecker instead of reading grantResults, so the result is
        // granted only when every requested permission is now held. An empty grantResults, as when
        // the request is interrupted, counts as denied.
        boolean granted = requestCode == PERMISSION_REQUEST_CODE && grantResults.length > 0
                && !new PermissionsChecker(this).lacksPermissions(permissions);
        if (!granted) {
            ToastHelper.showToast("未获得所需权限", this);
        }
        setResult(granted ? PERMISSIONS_GRANTED : PERMISSIONS_DENIED);
        finish();
    }
}
