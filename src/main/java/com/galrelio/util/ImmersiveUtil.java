/*
 * Puts a window into sticky immersive full-screen mode by setting system UI visibility flags on
 * its decor view.
 */
package com.galrelio.util;

import android.view.View;
import android.view.Window;

public class ImmersiveUtil {

    /**
     * Hides the status and navigation bars; a swipe shows them for a moment.
     */
    public static void hideSystemUI(Window window) {
        // The LAYOUT_ flags let content sit behind the bars, so the layout does not jump when the
        // bars show or hide.
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
