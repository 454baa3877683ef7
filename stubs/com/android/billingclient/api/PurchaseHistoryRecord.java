// Stand-in for the Play Billing Library's PurchaseHistoryRecord (4.x API).
package com.android.billingclient.api;

import java.util.ArrayList;

public class PurchaseHistoryRecord {

    private final ArrayList<String> skus;
    private final long purchaseTime;
    private final String purchaseToken;
    private final String developerPayload;
    private final String signature;

    /**
     * Takes each field directly, whereas the library parses them from purchase JSON plus a
     * signature.
     */
    PurchaseHistoryRecord(ArrayList<String> skus, long purchaseTime, String purchaseToken, String developerPayload,
                          String signature) {
        this.skus = skus;
        this.purchaseTime = purchaseTime;
        this.purchaseToken = purchaseToken;
        this.developerPayload = developerPayload;
        this.signature = signature;
    }

    public ArrayList<String> getSkus() {
        return skus;
    }

    public long getPurchaseTime() {
        return purchaseTime;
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
