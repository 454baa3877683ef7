// Stand-in for the platform REST server's player accounts: guest and Facebook login, games info, avatar, name, profile image.
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;

final class PlatformAccounts {

    private static final long WEEK_MS = 7L * 24 * 60 * 60 * 1000;
    private static final int AVATARS = 8;
    private static final Gson GSON = new Gson();

    private static final Map<String, Account> accounts = new HashMap<>();
    private static final Map<String, String> logins = new HashMap<>();
    private static final Set<String> names = new HashSet<>();
    private static final Map<String, byte[]> images = new HashMap<>();
    private static int lastUserId;

    static final class Account {
        final String platformUserId = String.valueOf(++lastUserId);
        final String siteAuthToken = UUID.randomUUID().toString();
        final String webAuthToken = UUID.randomUUID().toString();
        String username;
        String avatar = "avatar_1";
        long nameChangedAt;
    }

    private PlatformAccounts() {
    }

    static void register(HttpServer server) {
        form(server, "/mobile/login/guest", f -> login("guest:", f.get("guestKey")));
        form(server, "/mobile/login/facebook", f -> login("facebook:", f.get("facebookUser")));
        form(server, "/mobile/games/info", f -> {
            boolean ok = signedIn(f) != null;
            Map<String, Object> answer = answer("success", ok, "Not signed in");
            if (ok) {
                answer.put("serverInfo", Map.of("serverHost", "127.0.0.1"));
            }
            return answer;
        });
        form(server, "/mobile/user/changeAvatar", f -> {
            Account account = signedIn(f);
            int avatarId = Integer.parseInt(f.getOrDefault("avatarId", "0"));
            boolean ok = account != null && avatarId >= 1 && avatarId <= AVATARS;
            if (ok) {
                account.avatar = "avatar_" + avatarId;
            }
            return answer("successful", ok, account == null ? "Not signed in" : "Unknown avatar");
        });
        form(server, "/mobile/user/checkUsername", f -> {
            boolean free = byToken(f.get("siteAuthToken")) != null && !taken(f.get("username"));
            return answer("successful", free, "This nickname is taken.");
        });
        form(server, "/mobile/user/changeUsername", f -> {
            Account account = signedIn(f);
            String name = f.get("username");
            String refusal = account == null ? "Not signed in"
                    : taken(name) ? "This nickname is taken."
                    : System.currentTimeMillis() - account.nameChangedAt < WEEK_MS ? "Your nickname was changed less than a week ago."
                    : null;
            if (refusal == null) {
                account.username = name;
                account.nameChangedAt = System.currentTimeMillis();
                names.add(name.toLowerCase());
            }
            return answer("successful", refusal == null, refusal);
        });
        server.createContext("/mobile/user/uploadProfileImage", PlatformAccounts::upload);
        server.createContext("/mobile/user/profileImage/", exchange -> {
            byte[] image;
            synchronized (PlatformAccounts.class) {
                image = images.get(exchange.getRequestURI().getPath().substring("/mobile/user/profileImage/".length()));
            }
            exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
            send(exchange, image == null ? 404 : 200, image == null ? new byte[0] : image);
        });
    }

    /** The account's name and avatar for the game server; null for an unknown player. */
    static synchronized String[] player(String platformUserId) {
        Account account = accounts.get(platformUserId);
        return account == null ? null : new String[]{account.username, account.avatar};
    }

    private static Map<String, Object> login(String kind, String key) {
        if (key == null || key.isEmpty()) {
            return answer("success", false, "Login refused");
        }
        Account account = accounts.get(logins.get(kind + key));
        if (account == null) {
            account = new Account();
            int number = names.size() + 1;
            while (taken("Guest" + number)) {
                number++;
            }
            account.username = "Guest" + number;
            names.add(account.username.toLowerCase());
            accounts.put(account.platformUserId, account);
            logins.put(kind + key, account.platformUserId);
        }
        Map<String, Object> answer = answer("success", true, null);
        answer.put("platformUserId", account.platformUserId);
        answer.put("siteAuthToken", account.siteAuthToken);
        answer.put("webAuthToken", account.webAuthToken);
        answer.put("username", account.username);
        answer.put("avatar", account.avatar);
        return answer;
    }

    /** The account when the platform user id and its site auth token match. */
    private static Account signedIn(Map<String, String> form) {
        Account account = accounts.get(form.get("platformUserId"));
        return account != null && account.siteAuthToken.equals(form.get("siteAuthToken")) ? account : null;
    }

    private static Account byToken(String siteAuthToken) {
        for (Account account : accounts.values()) {
            if (account.siteAuthToken.equals(siteAuthToken)) {
                return account;
            }
        }
        return null;
    }

    private static boolean taken(String name) {
        return name == null || names.contains(name.toLowerCase());
    }

    private static Map<String, Object> answer(String key, boolean ok, String errorMessage) {
        Map<String, Object> answer = new HashMap<>();
        answer.put(key, ok);
        answer.put("errorMessage", ok ? null : errorMessage);
        return answer;
    }

    /** A form POST answered with the JSON of the handler's map. */
    private static void form(HttpServer server, String path, Function<Map<String, String>, Map<String, Object>> handler) {
        server.createContext(path, exchange -> {
            Map<String, String> form = new HashMap<>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
            Map<String, Object> answer;
            synchronized (PlatformAccounts.class) {
                answer = handler.apply(form);
            }
            json(exchange, 200, answer);
        });
    }

    /** Multipart (appName, webAuthToken, language, image): the image is kept and served at the answered avatarURL. */
    private static void upload(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + "boundary=".length());
        // ISO-8859-1 keeps one char per byte, so the image bytes survive the split.
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        Map<String, String> parts = new HashMap<>();
        for (String part : body.split(boundary)) {
            int name = part.indexOf("name=\"");
            int content = part.indexOf("\r\n\r\n");
            if (name >= 0 && content > name && part.endsWith("\r\n")) {
                parts.put(part.substring(name + 6, part.indexOf('"', name + 6)), part.substring(content + 4, part.length() - 2));
            }
        }
        Map<String, Object> answer = answer("success", false, null);
        synchronized (PlatformAccounts.class) {
            Account account = null;
            for (Account each : accounts.values()) {
                if (each.webAuthToken.equals(parts.get("webAuthToken"))) {
                    account = each;
                }
            }
            if (account == null) {
                answer.put("errorMessage", "Not signed in");
                json(exchange, 401, answer);
                return;
            }
            if (parts.get("image") == null || parts.get("image").isEmpty()) {
                answer.put("validationMessages", new String[]{"No image was sent."});
            } else {
                String file = account.platformUserId + "-" + (images.size() + 1) + ".jpg";
                images.put(file, parts.get("image").getBytes(StandardCharsets.ISO_8859_1));
                account.avatar = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/mobile/user/profileImage/" + file;
                answer.put("success", true);
                answer.put("avatarURL", account.avatar);
            }
        }
        json(exchange, 200, answer);
    }

    private static void json(HttpExchange exchange, int status, Object answer) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        send(exchange, status, GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
