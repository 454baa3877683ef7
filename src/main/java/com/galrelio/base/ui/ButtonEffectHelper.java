/*
 * Adds press feedback to buttons with a touch listener that dims the view while a finger is down
 * and restores full opacity on release or cancel.
 */
package com.galrelio.base.ui;

import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageButton;

public class ButtonEffectHelper {
    
    /**
     * Fades a Button from full to 0.607 opacity on ACTION_DOWN and back on ACTION_UP or
     * ACTION_CANCEL. Fill-after keeps each end value, because an AlphaAnimation otherwise snaps
     * back when it ends.
     */
    public static void addAlphaOnViewPressed(View button) {
        button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Button b = (Button) v;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        AlphaAnimation alpha = new AlphaAnimation(1F, 0.607F);
                        alpha.setFillAfter(true);
                        b.startAnimation(alpha);
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        AlphaAnimation alpha = new AlphaAnimation(0.607F, 1F);
                        alpha.setFillAfter(true);
                        b.startAnimation(alpha);
                        break;
                    }

                }
                // Returning false leaves the event unconsumed, so the view's own press state and
                // click handling still run.
                return false;
            }
        });
    }

    /**
     * Sets the ImageButton's integer alpha (0 to 255) instead of animating. 155 of 255 is about
     * 0.608, close to the 0.607 used above, and 255 is fully opaque.
     */
    public static void addAlphaOnButtonPressed(ImageButton button) {
        button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ImageButton btn = (ImageButton) v;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        btn.setAlpha(155);
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        btn.setAlpha(255);
                        break;
                    }

                }
                return false;
            }
        });
    }

}
