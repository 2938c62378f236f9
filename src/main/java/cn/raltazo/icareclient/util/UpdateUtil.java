package cn.raltazo.icareclient.util;

import android.content.Context;

/**
 * Stand-in update check: there is no update service or endpoint, so it always answers that the
 * installed version is the newest.
 */
public class UpdateUtil {

    /** manual: asked by the user, who then gets an answer */
    public static void checkUpdate(Context context, boolean manual) {
        // Automatic checks stay silent; only a manual check gets an answer.
        if (manual) {
            ToastHelper.showToast("已是最新版本", context);
        }
    }
}
