// Stand-in for the billing server (goods list, subscription validation and association), on 127.0.0.1.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lormeren.billingv2.security.BillingSecurity;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.OffsetDateTime;
import java.time.Period;
import java.util.HashMap;
import java.util.Map;

public final class BillingServer {

    public static final int PORT = 8081;
    private static final String APP_NAME = "com.galrelio.buracoitaliano";
    private static final int GAME_ID = 12;
    private static final String PAID = "standin.billing.paid.";
    private static final String ASSOCIATED = "standin.billing.associated.";

    private BillingServer() {
    }

    /** Test hook: Play reports this purchase token as a paid subscription (a system property, so it reaches
     *  the server whichever test class loader started it). */
    public static void acceptPurchaseForTest(String purchaseToken) {
        System.setProperty(PAID + purchaseToken, "true");
    }

    /** The player id a valid association tied to this purchase token, or null. */
    public static String associatedPlayer(String purchaseToken) {
        return System.getProperty(ASSOCIATED + purchaseToken);
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/rest/mobile/virtualgood/get/" + APP_NAME, exchange -> {
            JsonArray goods = new JsonArray();
            for (JsonElement product : catalogue()) {
                if (product.getAsJsonObject().has("type")) {
                    continue;
                }
                JsonObject good = new JsonObject();
                good.addProperty("storeProductId", product.getAsJsonObject().get("id").getAsString());
                goods.add(good);
            }
            JsonObject body = new JsonObject();
            body.add("mobileVirtualGoodList", goods);
            answer(exchange, body);
        });
        server.createContext("/billingDirectGateway/validatePlayStoreSubscription.do", BillingServer::check);
        server.createContext("/billingDirectGateway/associatePlayStoreSubscription.do", BillingServer::check);
        server.start();
        return server;
    }

    /** Valid: game 12's signed request for a catalogue subscription whose token Play reports paid; a valid
     *  association ties the token to the request's player id. */
    private static void check(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        String token = form.getOrDefault("purchaseToken", "");
        String error = null;
        Period period = null;
        if (!String.valueOf(GAME_ID).equals(form.get("game_id"))
                || !new BillingSecurity().getBillingToken(token, GAME_ID).equals(form.get("token"))) {
            error = "Unknown game or bad request token";
        } else if (!Boolean.getBoolean(PAID + token)) {
            error = "Purchase not found";
        } else {
            for (JsonElement product : catalogue()) {
                if (product.getAsJsonObject().get("id").getAsString().equals(form.get("subscriptionId"))) {
                    period = Period.parse(product.getAsJsonObject().get("period").getAsString());
                }
            }
            error = period == null ? "Unknown subscription" : null;
        }
        if (error == null && exchange.getRequestURI().getPath().contains("associate")) {
            System.setProperty(ASSOCIATED + token, form.get("player_id"));
        }
        JsonObject body = new JsonObject();
        body.addProperty("success", error == null);
        body.addProperty("vip", error == null);
        body.addProperty("mustShowError", error != null);
        body.addProperty("errorMessage", error == null ? "" : error);
        // The expiration counts one period from this request, not from the purchase, so each check
        // moves it forward, unlike a real subscription, whose expiry is fixed by its purchase and
        // renewals. For example, a P1M product checked twice a week apart gives expirations a week
        // apart.
        body.addProperty("expiration", period == null ? 0 : OffsetDateTime.now().plus(period).toInstant().toEpochMilli());
        answer(exchange, body);
    }

    private static JsonArray catalogue() throws IOException {
        return JsonParser.parseString(Files.readString(Paths.get("stubs/billing-catalogue.json")))
                .getAsJsonObject().getAsJsonArray("products");
    }

    private static void answer(HttpExchange exchange, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        start(PORT);
    }
}
