// Stand-in for the platform REST server's player accounts: guest and Facebook login, games info, avatar, name, profile image.
package standin;

import com.sun.net.httpserver.HttpServer;

final class PlatformAccounts {

    private PlatformAccounts() {
    }

    static void register(HttpServer server) {
    }
}
