// Stand-in for the platform REST server's app services: version config, players online (those logged in to the game server), web pages.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

final class PlatformApp {

    /** System property: the file served as the version config (default stubs/app-version.json). */
    static final String VERSION_CONFIG = "standin.appVersion";

    private PlatformApp() {
    }

    static void register(HttpServer server) {
        server.createContext("/config-service/mobile/config/MOBILE_VERSIONING/", exchange -> file(exchange,
                System.getProperty(VERSION_CONFIG, "stubs/app-version.json"), "application/json"));
        server.createContext("/mobile/online/total", exchange -> answer(exchange, 200, "text/plain",
                String.valueOf(GameServer.playersOnline()).getBytes(StandardCharsets.UTF_8)));
        for (String page : new String[]{"/mobile/terms.html", "/mobile/privacy.html", "/mobile/feedback/send.do",
                "/topranking/mobile.do"}) {
            server.createContext(page, exchange -> file(exchange, "stubs/www" + page, "text/html"));
        }
    }

    private static void file(HttpExchange exchange, String path, String type) throws IOException {
        if (Files.isRegularFile(Paths.get(path))) {
            answer(exchange, 200, type, Files.readAllBytes(Paths.get(path)));
        } else {
            answer(exchange, 404, "text/plain", new byte[0]);
        }
    }

    private static void answer(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
