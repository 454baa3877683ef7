// Stand-in for the platform REST server's app services: version config, players online, web pages.
package standin;

import com.sun.net.httpserver.HttpServer;

final class PlatformApp {

    private PlatformApp() {
    }

    static void register(HttpServer server) {
    }
}
