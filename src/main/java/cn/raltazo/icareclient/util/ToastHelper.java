/*
 * Shows toasts on the application context, so a toast can outlive the screen that asked for it.
 */
package cn.raltazo.icareclient.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts; an empty message shows nothing.
 */
public class ToastHelper {

    public static void showToast(String msg, Context context) {
        if (msg == null || msg.isEmpty()) {
            return;
        }
        Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(int resId, Context context) {
        // Resolves the string resource and goes through the String overload, so an empty resource
        // shows nothing.
        showToast(context.getString(resId), context);
    }
}
