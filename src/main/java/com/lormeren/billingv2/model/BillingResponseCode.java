/*
 * Maps the numeric result codes 0 to 8 of a billing call onto named constants, each carrying its
 * identifier text, its code and a readable description. getBillingResponseByCode turns a raw code
 * back into its constant by a linear scan over values().
 */
package com.lormeren.billingv2.model;

public enum BillingResponseCode {
    
    BILLING_RESPONSE_RESULT_OK("BILLING_RESPONSE_RESULT_OK", 0, "RESPONSE_CODE [0]: Success"),
    BILLING_RESPONSE_RESULT_USER_CANCELED("BILLING_RESPONSE_RESULT_USER_CANCELED", 1, "RESPONSE_CODE [1]: User pressed back or canceled a dialog"),
    BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE("BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE", 2, "RESPONSE_CODE [2]: Network connection is down"),
    BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE("BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE", 3, "RESPONSE_CODE [3]: Billing API version is not supported for the type requested"),
    BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE("BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE", 4, "RESPONSE_CODE [4]: Requested product is not available for purchase"),
    BILLING_RESPONSE_RESULT_DEVELOPER_ERROR("BILLING_RESPONSE_RESULT_DEVELOPER_ERROR", 5, "RESPONSE_CODE [5]: Invalid arguments provided to the API. This error can also indicate that the application was not correctly signed or properly set up for In-app Billing in Google Play, or does not have the necessary permissions in its manifest"),
    BILLING_RESPONSE_RESULT_ERROR("BILLING_RESPONSE_RESULT_ERROR", 6, "RESPONSE_CODE [6]: Fatal error during the API action"),
    BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED("BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED", 7, "RESPONSE_CODE [7]: Failure to purchase since item is already owned"),
    BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED("BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED", 8, "RESPONSE_CODE [8]: Failure to consume since item is not owned");

    /**
     * Holds the same text as the constant's own identifier, since each constant passes its name as
     * the first argument.
     */
    private final String name;

    private final int value;

    private final String description;

    BillingResponseCode(String name, int value, String description) {
        this.name = name;
        this.value = value;
        this.description = description;
    }

    public String getName() {
        return this.name;
    }

    public int getValue() {
        return this.value;
    }

    public String getDescription() {
        return this.description;
    }


    /**
     * Scans in declaration order and returns the first constant whose value equals code; codes 0
     * to 8 are each used once, so at most one matches. For example, code 7 yields
     * BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED, while a negative code or one above 8 finds
     * nothing and returns null, so callers check for null before reading the description.
     */
    public static BillingResponseCode getBillingResponseByCode(int code) {
        for (BillingResponseCode value : BillingResponseCode.values()) {
            if (value.getValue() == code) {
                return value;
            }
        }

        return null;
    }
}
