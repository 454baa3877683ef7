package com.lormeren.billing;

import org.json.JSONException;

/**
 * Purchase info received as incoming object from Google Play.
 */
public class PurchaseData extends BillingObject {
    /**
     * The text is kept as received, so getDataString returns it unchanged instead of re-serialized
     * JSON.
     */
    private String rawJsonString;
    /**
     * Stays empty until setDataSignature is called.
     */
    private String dataSignature = "";

    public PurchaseData(String data) throws JSONException {
        super(data);
        this.rawJsonString = data;
    }

    /**
     * Auto renewing.
     *
     * @return the auto renewing
     */
    public boolean getAutoRenewing() {
        // A missing key reads as false.
        return getValue("autoRenewing", false);
    }

    /**
     * Gets order id.
     *
     * @return the order id
     */
    public String getOrderId() {
        return getValue("orderId", null);
    }

    /**
     * Gets package name.
     *
     * @return the package name
     */
    public String getPackageName() {
        return getValue("packageName", null);
    }

    /**
     * Gets product id.
     *
     * @return the product id
     */
    public String getProductId() {
        return getValue("productId", null);
    }

    /**
     * Get purchase Time
     *
     * @return the purchase time
     */
    public Long getPurchaseTime() {
        // Times that fit in an int parse as Integer and would fail the Long cast at this call.
        return getValue("purchaseTime", null);
    }

    /**
     * Gets purchase state.
     *
     * @return the purchase state
     */
    public PurchaseState getPurchaseState() {
        // A missing key gives -1, which maps to UNKNOWN.
        return PurchaseState.valueOf(getValue("purchaseState", -1));
    }

    /**
     * Gets developer payload.
     *
     * @return the developer payload
     */
    public String getDeveloperPayload() {
        return getValue("developerPayload", null);
    }

    /**
     * Gets purchase token.
     *
     * @return the purchase token
     */
    public String getPurchaseToken() {
        return getValue("purchaseToken", null);
    }

    protected void setDataSignature(String dataSignature) {
        this.dataSignature = dataSignature;
    }

    public String getDataSignature() {
        return dataSignature;
    }

    public String getDataString() {
        return rawJsonString;
    }

    /**
     * The possible purchase states.
     */
    public enum PurchaseState {UNKNOWN, PURCHASED, CANCELED, REFUNDED;

        /**
         * Maps a raw purchase state value to its purchase state.
         *
         * @param value the value
         * @return the purchase state
         */
        public static PurchaseState valueOf(int value) {
            // 0 maps to PURCHASED, 1 to CANCELED and 2 to REFUNDED. Any other value, including -1,
            // maps to UNKNOWN. This overload sits beside the enum's own valueOf(String).
            switch (value) {
                case 0:
                    return PURCHASED;
                case 1:
                    return CANCELED;
                case 2:
                    return REFUNDED;
                default:
                    return UNKNOWN;
            }
        }
    }
}
