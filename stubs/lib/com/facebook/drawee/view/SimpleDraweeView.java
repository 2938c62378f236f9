package com.facebook.drawee.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.Fresco;

/**
 * Part of the Fresco stand-in: an ImageView that loads the URI it is given through the stand-in's
 * ImagePipeline; a null URI clears it.
 */
public class SimpleDraweeView extends ImageView {
    public SimpleDraweeView(Context context) {
        super(context);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Unlike Fresco, this stub stores the URI as the view's tag.
     */
    @Override
    public void setImageURI(Uri uri) {
        if (uri == null) {
            setTag(null);
            setImageDrawable(null);
            return;
        }
        Fresco.getImagePipeline().fetch(uri, this);
    }
}
