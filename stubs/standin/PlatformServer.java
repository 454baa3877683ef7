// Stand-in for the platform REST server (logins, games info, profile, players online, app config, web pages), on 127.0.0.1.
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

public final class PlatformServer {

    public static final int PORT = 8082;

    private PlatformServer() {
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        PlatformAccounts.register(server);
        PlatformApp.register(server);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(PORT);
    }
}
