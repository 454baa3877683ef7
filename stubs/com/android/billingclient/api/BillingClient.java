// Stand-in for the Play Billing Library's BillingClient (4.x API): a store where nothing has been bought.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private SkuType() {
        }
    }

    /** The products on sale, read relative to the working directory (the project folder). */
    static final String CATALOGUE_FILE = "stubs/billing-catalogue.json";

    private static String nextPurchaseToken;

    private final Context context;
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener purchasesUpdatedListener) {
        this.context = context;
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    /** Test hook: the next billing flow ends in a purchase with this token instead of a cancel. */
    public static synchronized void completeNextPurchaseForTest(String purchaseToken) {
        nextPurchaseToken = purchaseToken;
    }

    private static synchronized String takeNextPurchaseToken() {
        String token = nextPurchaseToken;
        nextPurchaseToken = null;
        return token;
    }

    public void startConnection(final BillingClientStateListener listener) {
        mainHandler.post(() -> {
            // Setup always succeeds on the next main-loop turn, and onBillingServiceDisconnected
            // is never called, unlike the library's service connection.
            ready = true;
            listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> found = new ArrayList<>();
        Map<String, SkuDetails> catalogue = readCatalogue();
        for (String sku : params.getSkusList()) {
            // Ids missing from the catalogue file, or of another type, are left out; an unreadable
            // file throws rather than giving an error result.
            if (catalogue.containsKey(sku) && catalogue.get(sku).getType().equals(params.getSkuType())) {
                found.add(catalogue.get(sku));
            }
        }
        mainHandler.post(() -> listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), found));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final String token = takeNextPurchaseToken();
        // Without a token from completeNextPurchaseForTest, every flow reports USER_CANCELED with
        // null purchases. The result is OK even before setup, where the library returns
        // SERVICE_DISCONNECTED.
        if (token == null) {
            mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(
                    new BillingResult(BillingResponseCode.USER_CANCELED, "The purchase was not completed."), null));
        } else {
            ArrayList<String> skus = new ArrayList<>(Collections.singletonList(params.getSkuDetails().getSku()));
            final Purchase purchase = new Purchase("GPA." + token, context.getPackageName(), skus,
                    System.currentTimeMillis(), Purchase.PurchaseState.PURCHASED, token, "", "");
            mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(
                    new BillingResult(BillingResponseCode.OK, ""), Collections.singletonList(purchase)));
        }
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void queryPurchaseHistoryAsync(String skuType, final PurchaseHistoryResponseListener listener) {
        // Always empty, even after a completed flow, unlike the library.
        mainHandler.post(() -> listener.onPurchaseHistoryResponse(
                new BillingResult(BillingResponseCode.OK, ""), new ArrayList<PurchaseHistoryRecord>()));
    }

    private static Map<String, SkuDetails> readCatalogue() {
        Map<String, SkuDetails> catalogue = new LinkedHashMap<>();
        File file = new File(CATALOGUE_FILE);
        try {
            JSONArray products = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8))
                    .getJSONArray("products");
            for (int i = 0; i < products.length(); i++) {
                JSONObject product = products.getJSONObject(i);
                BigDecimal price = new BigDecimal(product.getString("price"));
                String currency = product.getString("currency");
                NumberFormat format = NumberFormat.getCurrencyInstance();
                format.setCurrency(Currency.getInstance(currency));
                String id = product.getString("id");
                catalogue.put(id, new SkuDetails(id, product.optString("type", SkuType.SUBS), product.getString("title"),
                        product.getString("description"), format.format(price),
                        price.movePointRight(6).longValueExact(), currency,
                        product.getString("period"), product.getString("trial")));
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Cannot read the billing catalogue " + file.getAbsolutePath(), e);
        }
        return catalogue;
    }

    public static class Builder {

        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        /**
         * Does nothing, and build() accepts a missing listener or no pending-purchase opt-in, both
         * of which the library's build() rejects.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }
}
