// Stand-in for com.squareup.picasso.RequestCreator: loads a drawable resource or a URL into an ImageView.
package com.squareup.picasso;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class RequestCreator {

    private final String path;
    private final int resourceId;
    private int errorResId;

    RequestCreator(String path, int resourceId) {
        this.path = path;
        this.resourceId = resourceId;
    }

    public RequestCreator error(int errorResId) {
        this.errorResId = errorResId;
        return this;
    }

    public void into(final ImageView target) {
        if (path == null) {
            target.setImageResource(resourceId);
            return;
        }
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // A fresh thread per call, with no cache or cancelling as Picasso has; failure shows
        // errorResId only if set.
        new Thread(() -> {
            Bitmap bitmap = null;
            try (InputStream in = new URL(path).openStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                // handled below as a failed load
            }
            final Bitmap loaded = bitmap;
            mainHandler.post(() -> {
                if (loaded != null) {
                    target.setImageBitmap(loaded);
                } else if (errorResId != 0) {
                    target.setImageResource(errorResId);
                }
            });
        }).start();
    }
}
