/*
 * Static helpers that share one Gson and two compiled patterns. They bind JSON to an object or a
 * list, show a two-button confirm dialog that reports to an OnConfirmListener, check mobile
 * numbers and email addresses with regexes, and read the installed versionName. The methods are
 * independent and hold no state besides those shared instances.
 */
package cn.raltazo.icareclient.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * JSON binding, the confirm dialog, input checks and the app version.
 */
public class Util {
    /**
     * One Gson serves every call; a Gson instance can be shared across threads.
     */
    private static final Gson gson = new Gson();
    /** Mainland mobile numbers: 11 digits starting with 13..19 */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    public static <T> T fromJson(String json, Class<T> cls) {
        // Unlike fromJsonArray, this lets Gson's parse errors reach the caller.
        return gson.fromJson(json, cls);
    }

    /** The items of a JSON array; empty for null, "" or anything that is not an array of cls. */
    public static <T> List<T> fromJsonArray(String json, Class<T> cls) {
        List<T> list = new ArrayList<T>();
        try {
            // The text is parsed to a JsonArray first and each element is bound to cls afterwards,
            // so one element of the wrong shape throws and lands in the catch.
            JsonArray array = gson.fromJson(json, JsonArray.class);
            if (array != null) {
                for (JsonElement element : array) {
                    list.add(gson.fromJson(element, cls));
                }
            }
        } catch (Exception e) {
            // Drops the items bound before the failure, so the caller gets every item or none.
            list.clear();
        }
        return list;
    }

    public static void showAlertDialog(Context context, String message, final OnConfirmListener listener) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Each button calls exactly one listener method; closing the dialog with
                        // back or an outside tap calls neither.
                        listener.onConfirm();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onCancel();
                    }
                })
                .show();
    }

    public static boolean isMobileNO(String mobile) {
        // Null gives false. 13912345678 matches, while 12912345678 fails on its second digit.
        return mobile != null && MOBILE.matcher(mobile).matches();
    }

    public static boolean checkEmail(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    /** versionName of the app, "" when unknown */
    public static String getVersion(Context context) {
        try {
            // Flags 0 asks only for the basic package info; NameNotFoundException turns into "".
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
