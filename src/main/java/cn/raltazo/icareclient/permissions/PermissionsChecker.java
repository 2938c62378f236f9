package cn.raltazo.icareclient.permissions;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

/**
 * Tells whether runtime permissions are granted.
 */
public class PermissionsChecker {
    private final Context context;

    public PermissionsChecker(Context context) {
        // Application context, so the checker holds no activity.
        this.context = context.getApplicationContext();
    }

    /** true when any of the permissions is not granted */
    public boolean lacksPermissions(String... permissions) {
        // An empty list lacks nothing, so the answer is false.
        for (String permission : permissions) {
            if (context.checkPermission(permission, Process.myPid(), Process.myUid())
                    != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }
}
