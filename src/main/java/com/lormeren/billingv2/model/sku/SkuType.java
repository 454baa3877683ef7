/*
 * Names the two product kinds with the wire strings inapp and subs, which toString returns.
 */
package com.lormeren.billingv2.model.sku;

public enum SkuType {
    IN_APP("inapp"),
    SUBSCRIPTION("subs");

    private String value;

    SkuType(String value) {
        this.value = value;
    }


    @Override
    public String toString() {
        return value;
    }

    /**
     * Reverse lookup; any unmatched string, including null, returns null.
     */
    public static SkuType getSkuTypeByValue(String value) {
        for (SkuType skuType : SkuType.values()) {
            if (skuType.toString().equals(value)) {
                return skuType;
            }
        }

        return null;
    }
}
