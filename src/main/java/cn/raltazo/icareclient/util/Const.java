package cn.raltazo.icareclient.util;

import android.os.Environment;

/**
 * Shared constants: the keys of the server's reply envelope and the avatar file.
 */
public class Const {
    /**
     * The field names of every server reply; they can only change together with the server.
     */
    public static final String response_status = "status";
    public static final String response_info = "info";
    public static final String response_data = "data";

    /** Crop output of a picked photo, as a file:// URI on the shared storage */
    public static final String Avatar = "file://" + Environment.getExternalStorageDirectory().getPath()
            + "/icareclient/avatar.jpg";
}
