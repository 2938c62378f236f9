package com.facebook.drawee.backends.pipeline;

import android.content.Context;

import com.facebook.imagepipeline.core.ImagePipeline;

/**
 * Stand-in for Fresco's entry point: no served Fresco starts under Robolectric (see README), so
 * this keeps the app's calls and hands image loading to the small ImagePipeline beside it.
 */
public class Fresco {
    private static ImagePipeline imagePipeline;

    public static void initialize(Context context) {
        imagePipeline = new ImagePipeline(context.getApplicationContext());
    }

    public static ImagePipeline getImagePipeline() {
        // Real Fresco throws NullPointerException here, not IllegalStateException.
        if (imagePipeline == null) {
            throw new IllegalStateException("Fresco.initialize was not called");
        }
        return imagePipeline;
    }
}
