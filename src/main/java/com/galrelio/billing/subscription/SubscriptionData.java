/*
 * Holds one purchase's billing game id together with the token, package, order and product copied
 * from a PurchaseResponseData when it is built. The empty constructor gives Gson a normal way to
 * create the object, and the stored JSON then fills the fields. Setters let any field be replaced
 * afterwards.
 */
package com.galrelio.billing.subscription;

import com.lormeren.billingv2.model.PurchaseResponseData;

/**
 * A subscription purchase kept on the device for later server validation; stored as JSON with Gson.
 */
public class SubscriptionData {

    private int billingGameId;
    private String purchaseToken;
    private String packageName;
    private String orderId;
    private String productId;

    /**
     * Leaves billingGameId at 0 and all strings null until Gson or the setters fill them.
     */
    public SubscriptionData() {
    }

    /**
     * Each purchase field is read once through its getter at construction, so purchase must not be
     * null.
     */
    public SubscriptionData(int billingGameId, PurchaseResponseData purchase) {
        this.billingGameId = billingGameId;
        this.purchaseToken = purchase.getPurchaseToken();
        this.packageName = purchase.getPackageName();
        this.orderId = purchase.getOrderId();
        this.productId = purchase.getProductId();
    }

    public int getBillingGameId() {
        return billingGameId;
    }

    public void setBillingGameId(int billingGameId) {
        this.billingGameId = billingGameId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }
}
