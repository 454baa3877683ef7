/*
 * Wraps a product listing given as a JSON string. Each getter reads one field by key through
 * BillingObject.getValue and returns null when the key is absent.
 */
package com.lormeren.billing;

import org.json.JSONException;

public class ProductInfo extends BillingObject {
    /**
     * Throws JSONException when data is not a valid JSON object, so no ProductInfo exists for
     * malformed input.
     */
    public ProductInfo(String data) throws JSONException {
        super(data);
    }

    public String getProductId() {
        return getValue("productId", null);
    }

    public String getType() {
        return getValue("type", null);
    }

    public String getPrice() {
        return getValue("price", null);
    }

    public Integer getPriceAmountMicros() {
        return getValue("price_amount_micros", null);
    }

    public String getPriceCurrencyCode() {
        return getValue("price_currency_code", null);
    }

    public String getTitle() {
        return getValue("title", null);
    }

    public String getDescription() {
        return getValue("description", null);
    }
}
