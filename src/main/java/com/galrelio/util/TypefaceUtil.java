/*
 * Applies a font loaded from the app's assets to a TextView, with the asset path looked up through
 * a string resource.
 */
package com.galrelio.util;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

public class TypefaceUtil {

    /**
     * @param fontPathStringRes string resource holding the font's asset path
     */
    public static void setTypeface(Context context, TextView textView, int fontPathStringRes) {
        // A new Typeface is built from assets on every call, and nothing is cached.
        textView.setTypeface(Typeface.createFromAsset(context.getAssets(), context.getString(fontPathStringRes)));
    }
}
