// Stand-in for loopj's com.loopj.android.image.SmartImageView: an ImageView that loads its image from a URL.
package com.loopj.android.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class SmartImageView extends ImageView {

    public SmartImageView(Context context) {
        super(context);
    }

    public SmartImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmartImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setImageUrl(final String url) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // Downloads on a new thread each call, with no cache, unlike the library's cached thread
        // pool.
        new Thread(() -> {
            Bitmap bitmap = null;
            try (InputStream in = new URL(url).openStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                // the image stays as it is, as the library does when a download fails
            }
            final Bitmap loaded = bitmap;
            if (loaded != null) {
                mainHandler.post(() -> setImageBitmap(loaded));
            }
        }).start();
    }
}
