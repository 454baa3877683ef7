// Stand-in for the billing server (goods list, subscription validation and association), on 127.0.0.1.
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

public final class BillingServer {

    public static final int PORT = 8081;

    private BillingServer() {
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(PORT);
    }
}
