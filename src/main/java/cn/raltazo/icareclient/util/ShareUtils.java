package cn.raltazo.icareclient.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

/**
 * Sharing through the system chooser. There is no share SDK, so only text goes out: the content
 * and the link; the image arguments are not used.
 */
public class ShareUtils {

    public static void openShare(Context context, String imageUrl, String url, String title, String subject,
                                 String content, Bitmap image) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, subject);
        // A null content or url shows up as the text "null".
        send.putExtra(Intent.EXTRA_TEXT, content + " " + url);
        // title is the chooser's heading, not part of the shared text.
        Intent chooser = Intent.createChooser(send, title);
        // Starting from a non-Activity context needs a new task.
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
