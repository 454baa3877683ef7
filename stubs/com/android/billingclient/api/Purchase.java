// Stand-in for the Play Billing Library's Purchase (4.x API).
package com.android.billingclient.api;

import java.util.ArrayList;

public class Purchase {

    public static final class PurchaseState {
        public static final int PURCHASED = 1;

        private PurchaseState() {
        }
    }

    private final String orderId;
    private final String packageName;
    private final ArrayList<String> skus;
    private final long purchaseTime;
    private final int purchaseState;
    private final String purchaseToken;
    private final String developerPayload;
    private final String signature;

    /**
     * Takes each field directly, whereas the library builds a Purchase from the purchase JSON and
     * its signature.
     */
    Purchase(String orderId, String packageName, ArrayList<String> skus, long purchaseTime, int purchaseState,
             String purchaseToken, String developerPayload, String signature) {
        this.orderId = orderId;
        this.packageName = packageName;
        this.skus = skus;
        this.purchaseTime = purchaseTime;
        this.purchaseState = purchaseState;
        this.purchaseToken = purchaseToken;
        this.developerPayload = developerPayload;
        this.signature = signature;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPackageName() {
        return packageName;
    }

    public ArrayList<String> getSkus() {
        return skus;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getSignature() {
        return signature;
    }
}
