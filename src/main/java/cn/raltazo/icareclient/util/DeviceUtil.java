/*
 * Builds a tel: Intent and starts it, choosing a direct call or the dialer from a runtime
 * permission check.
 */
package cn.raltazo.icareclient.util;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Process;

/**
 * Phone actions.
 */
public class DeviceUtil {

    /** Calls the number, or opens the dialer with it when CALL_PHONE is not granted. */
    public static void call(Context context, String phone) {
        // A null or blank number returns here, so no intent is sent with an empty tel: URI.
        if (phone == null || phone.trim().isEmpty()) {
            return;
        }
        // Checking against this process's own pid and uid tells whether the app itself holds
        // CALL_PHONE.
        boolean canCall = context.checkPermission(Manifest.permission.CALL_PHONE, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED;
        Intent intent = new Intent(canCall ? Intent.ACTION_CALL : Intent.ACTION_DIAL,
                Uri.parse("tel:" + phone.trim()));
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastHelper.showToast("无法拨打电话", context);
        }
    }
}
