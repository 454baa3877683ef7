/*
 * Mutable bean with nine fields, each set by its own setter with no checks; Gson reads and writes
 * them under their field names, so renaming one breaks JSON stored earlier.
 */
package com.lormeren.billingv2.model.sku;

/**
 * A store product as the app keeps it; stored as JSON with Gson.
 */
public class SkuDetails {

    private String productId;
    private String type;
    private String title;
    private String description;
    /**
     * Held as text, apart from priceAmountMicros; the two are set separately and nothing keeps
     * them in agreement.
     */
    private String price;
    /**
     * A long that starts at 0, so a zero amount looks the same as an unset one.
     */
    private long priceAmountMicros;
    private String priceCurrencyCode;
    /**
     * Null until set, so a product whose setter never runs carries no period.
     */
    private String subscriptionPeriod;
    private String freeTrialPeriod;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setPriceAmountMicros(long priceAmountMicros) {
        this.priceAmountMicros = priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public void setPriceCurrencyCode(String priceCurrencyCode) {
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public String getSubscriptionPeriod() {
        return subscriptionPeriod;
    }

    public void setSubscriptionPeriod(String subscriptionPeriod) {
        this.subscriptionPeriod = subscriptionPeriod;
    }

    public String getFreeTrialPeriod() {
        return freeTrialPeriod;
    }

    public void setFreeTrialPeriod(String freeTrialPeriod) {
        this.freeTrialPeriod = freeTrialPeriod;
    }
}
