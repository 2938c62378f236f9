/*
 * Keeps account state in the app's SharedPreferences. The user is stored as Gson JSON under one
 * key, so being logged in only means that key holds a value, and logging out removes it. The other
 * values are plain strings that read back as "" until they are set. Every write uses apply(), so
 * the value is in memory at once and reaches disk later. checkFileIsEmpty prepares an empty file
 * at the path that Const.Avatar points to.
 */
package cn.raltazo.icareclient.util;

import android.content.SharedPreferences;
import android.net.Uri;

import cn.raltazo.icareclient.MyApplication;
import cn.raltazo.icareclient.bean.UserBean;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;

/**
 * The signed-in user, the hotline and the last booking contact, kept in the app's preferences.
 */
public class AccountHelper {
    private static final String KEY_USER = "user";
    private static final String KEY_HOTLINE = "hotline";
    private static final String KEY_CONTACT_NAME = "recently_contact_name";
    private static final String KEY_CONTACT_PHONE = "recently_contact_phone";

    private static SharedPreferences prefs() {
        return MyApplication.getSharedPreferences();
    }

    public static boolean isLogin() {
        return getUser() != null;
    }

    /** null when logged out */
    public static UserBean getUser() {
        String json = prefs().getString(KEY_USER, null);
        // The null default of getString stands for logged out, so Gson is only asked to parse a
        // value that was saved.
        return json == null ? null : new Gson().fromJson(json, UserBean.class);
    }

    public static void setUser(UserBean user) {
        // Replaces the whole stored user, so a caller changing one field must pass a full
        // UserBean, for example one read with getUser().
        prefs().edit().putString(KEY_USER, new Gson().toJson(user)).apply();
    }

    public static void LogOut() {
        // Removes only the user; the hotline and the last contact stay saved.
        prefs().edit().remove(KEY_USER).apply();
    }

    public static String getHotLine() {
        return prefs().getString(KEY_HOTLINE, "");
    }

    public static void setHotLine(String hotLine) {
        prefs().edit().putString(KEY_HOTLINE, hotLine).apply();
    }

    /** [0] name, [1] phone; "" when none was saved */
    public static String[] getRecentlyContactInfo() {
        return new String[]{prefs().getString(KEY_CONTACT_NAME, ""), prefs().getString(KEY_CONTACT_PHONE, "")};
    }

    public static void setRecentlyContactInfo(String name, String phone) {
        // Both values go through one editor, so they are applied together.
        prefs().edit().putString(KEY_CONTACT_NAME, name).putString(KEY_CONTACT_PHONE, phone).apply();
    }

    /** Makes sure the avatar file behind Const.Avatar and its folder exist. */
    public static void checkFileIsEmpty() {
        File file = new File(Uri.parse(Const.Avatar).getPath());
        File dir = file.getParentFile();
        // The folder chain is made first because createNewFile does not create parent folders.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        try {
            // createNewFile leaves an existing file untouched and returns false, so calling this
            // again keeps a saved avatar.
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
