package cn.raltazo.icareclient.util;

import android.net.Uri;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Loads an image url into a SimpleDraweeView; no url clears the view.
 */
public class FresoLoaderHelper {

    public static void load(String url, SimpleDraweeView view) {
        // null and "" both clear the view rather than keep a previous image.
        if (url == null || url.isEmpty()) {
            view.setImageURI(null);
        } else {
            view.setImageURI(Uri.parse(url));
        }
    }
}
