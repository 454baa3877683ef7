/*
 * Plain mutable bean: every field has a setter and is written by Gson under its own field name, so
 * renaming a field breaks JSON stored earlier. A new instance has null strings, zero purchaseTime
 * and no state until the setters run.
 */
package com.lormeren.billingv2.model;

/**
 * A store purchase as the app keeps it; stored as JSON with Gson.
 */
public class PurchaseResponseData {

    /**
     * Gson stores this by constant name, so PURCHASED must keep its name for saved data to read
     * back.
     */
    public enum PurchaseResponseState {
        PURCHASED
    }

    private String orderId;
    private String packageName;
    private String productId;
    /**
     * Zero until set; Gson writes it as a plain JSON number.
     */
    private long purchaseTime;
    private PurchaseResponseState purchaseState;
    private String developerPayload;
    private String purchaseToken;
    private String signature;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public void setPurchaseTime(long purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

    public void setPurchaseState(PurchaseResponseState purchaseState) {
        this.purchaseState = purchaseState;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }
}
