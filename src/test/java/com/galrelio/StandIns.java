/*
 * Brings up the platform, billing and game HTTP servers on their fixed ports at most once per JVM,
 * and lets a test stop and restart the platform server. platformUp(false) needs platform to have
 * been set by start() or by platformUp(true).
 */
package com.galrelio;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.BindException;

import standin.BillingServer;
import standin.GameServer;
import standin.PlatformServer;

/** Starts the stand-in servers once per JVM; a port already served (by the start) is left as it is. */
public final class StandIns {

    private static boolean started;
    private static HttpServer platform;

    private StandIns() {
    }

    public static synchronized void start() throws IOException {
        if (started) {
            return;
        }
        // Set before binding, so even a start that met an already bound port is not tried again.
        started = true;
        try {
            platform = PlatformServer.start(PlatformServer.PORT);
            BillingServer.start(BillingServer.PORT);
            GameServer.start(GameServer.PORT);
        } catch (BindException alreadyServed) {
            // the start runs them already
        }
    }

    /** Stops the platform server (REST) that start() started, so its requests fail, or starts it again. */
    public static synchronized void platformUp(boolean up) throws IOException {
        if (up) {
            platform = PlatformServer.start(PlatformServer.PORT);
        } else {
            platform.stop(0);
        }
    }
}
