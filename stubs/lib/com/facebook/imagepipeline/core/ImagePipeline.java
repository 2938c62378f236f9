package com.facebook.imagepipeline.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Part of the Fresco stand-in: loads an image from http(s), file or content URIs on a worker
 * thread, decodes it, keeps it in a memory cache and shows it in the view that still asks for it.
 */
public class ImagePipeline {
    private final Context context;
    private final LruCache<Uri, Bitmap> cache = new LruCache<Uri, Bitmap>(32);
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final Handler main = new Handler(Looper.getMainLooper());

    public ImagePipeline(Context context) {
        this.context = context;
    }

    /**
     * Fresco's evictFromCache also clears its disk caches, but this stub keeps only 32 images in
     * memory.
     */
    public void evictFromCache(Uri uri) {
        cache.remove(uri);
    }

    /** Shows the image of uri in view once loaded, unless the view was given another uri meanwhile. */
    public void fetch(final Uri uri, final ImageView view) {
        view.setTag(uri);
        Bitmap cached = cache.get(uri);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(uri);
                if (bitmap == null) {
                    return;
                }
                cache.put(uri, bitmap);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (uri.equals(view.getTag())) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private Bitmap decode(Uri uri) {
        InputStream in = null;
        try {
            String scheme = uri.getScheme();
            if ("http".equals(scheme) || "https".equals(scheme)) {
                in = new URL(uri.toString()).openStream();
            } else {
                in = context.getContentResolver().openInputStream(uri);
            }
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
