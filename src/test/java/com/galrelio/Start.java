/*
 * Runs the app once as a JUnit method under Robolectric with native graphics: servers, launch, an
 * idle wait, then a printout of the front activity and its texts and a screenshot, all through
 * AppDriver.
 */
package com.galrelio;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): starts the stand-in servers, runs the app from its launcher activity until it is
 * idle, prints the activity in front with the texts it shows and saves target/screen.png. Not a test: run
 * it with ./start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void run() throws Exception {
        StandIns.start();
        AppDriver app = new AppDriver();
        app.launch();
        // The idle wait comes from the system property start.millis, and is 8000 when the property
        // is unset.
        app.settle(Long.getLong("start.millis", 8000));
        Activity front = app.front();
        System.out.println("In front: " + front.getClass().getName());
        for (String text : app.texts()) {
            System.out.println("  " + text);
        }
        app.screenshot("target/screen.png");
        System.out.println("Screenshot: target/screen.png");
    }
}
