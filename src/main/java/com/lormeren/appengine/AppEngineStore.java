/*
 * Runs one store trigger against Play Billing. Each call builds a new BillingClient and connects,
 * then either scans the in-app purchase history or looks up the single remove_ads product and
 * launches its purchase flow. Both a purchase that reaches the client's listener and a matching
 * history record run the removeAds callback, which the engine uses to destroy SmartAds.
 */
package com.lormeren.appengine;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.Collections;

/**
 * The engine's store triggers on Play Billing: RestorePurchases looks for the remove-ads product in
 * the purchase history, PurchaseRemoveAds buys it. A remove-ads purchase, bought or restored, ends
 * the ads.
 */
final class AppEngineStore {

    /**
     * The only product id this class knows; both paths match on it.
     */
    private static final String REMOVE_ADS = "remove_ads";

    private AppEngineStore() {
    }

    static void execute(final String trigger, final Activity activity, final Runnable removeAds) {
        final BillingClient client = BillingClient.newBuilder(activity).enablePendingPurchases()
                .setListener((result, purchases) -> {
                    // Receives the purchases made through the flow launched below; pending ones
                    // are ignored because only the PURCHASED state counts.
                    if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                        for (Purchase purchase : purchases) {
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                                    && purchase.getSkus().contains(REMOVE_ADS)) {
                                // Runs once for each matching purchase, so several matches call
                                // removeAds several times.
                                removeAds.run();
                            }
                        }
                    }
                }).build();
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult setup) {
                // If setup fails, the trigger does nothing and reports nothing.
                if (setup.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    return;
                }
                if ("RestorePurchases".equals(trigger)) {
                    // History records carry no purchase state, so any record that lists remove_ads
                    // counts, and a null list is treated as empty.
                    client.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, (result, records) -> {
                        for (PurchaseHistoryRecord record : records == null
                                ? Collections.<PurchaseHistoryRecord>emptyList() : records) {
                            if (record.getSkus().contains(REMOVE_ADS)) {
                                removeAds.run();
                            }
                        }
                    });
                } else {
                    client.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(Collections.singletonList(REMOVE_ADS))
                            .setType(BillingClient.SkuType.INAPP).build(), (result, details) -> {
                        // With no details, for example an unknown product or an error, no flow is
                        // launched; otherwise the first match is bought and the result arrives
                        // through the listener above.
                        if (details != null && !details.isEmpty()) {
                            client.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(details.get(0)).build());
                        }
                    });
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }
}
