/*
 * Gson fills storeProductId from that JSON key; @Expose keeps it when Gson handles only exposed
 * fields.
 */
package com.lormeren.billingv2.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One item of the server's goods list; only its store product id is used.
 */
public class MobileVirtualGood {

    @SerializedName("storeProductId")
    @Expose
    private String storeProductId;

    public String getStoreProductId() {
        return storeProductId;
    }
}
