/*
 * Reads an image from a content uri into a Bitmap, and writes a Bitmap out as a JPEG file in the
 * app's cache directory.
 */
package com.galrelio.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {

    /**
     * @return the decoded image, or null when the uri cannot be read or decoded
     */
    public static Bitmap getBitmapFromUri(Context context, Uri uri) {
        // try-with-resources closes the stream on every path, and a null stream from the resolver
        // is treated like a read failure and returns null.
        try (InputStream inputStream = context.getContentResolver().openInputStream(uri)) {
            return inputStream == null ? null : BitmapFactory.decodeStream(inputStream);
        } catch (IOException | SecurityException e) {
            return null;
        }
    }

    /**
     * Writes the bitmap as JPEG to a file in the cache directory.
     *
     * @return the file's path; the file is missing when the write failed
     */
    public static String saveImage(Context context, Bitmap bitmap) {
        // The file name is fixed, so each call overwrites the image saved by the call before.
        File file = new File(context.getCacheDir(), "profile_image.jpg");
        try (FileOutputStream outputStream = new FileOutputStream(file)) {
            // The quality 90 is on the 0 to 100 JPEG scale.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
        } catch (IOException e) {
            // Removes a partly written file, so a caller can test the returned path for existence.
            file.delete();
        }
        return file.getAbsolutePath();
    }
}
