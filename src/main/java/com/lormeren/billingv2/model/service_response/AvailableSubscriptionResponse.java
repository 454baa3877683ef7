/*
 * Receives the JSON list of purchasable virtual goods, which Gson maps from the
 * mobileVirtualGoodList key.
 */
package com.lormeren.billingv2.model.service_response;

import com.lormeren.billingv2.model.MobileVirtualGood;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

 public class AvailableSubscriptionResponse {

    /**
     * Starts as null and stays null when the reply has no such key, so callers check it before
     * iterating.
     */
    @SerializedName("mobileVirtualGoodList")
    @Expose
    private List<MobileVirtualGood> mobileVirtualGoodList = null;
    

    public List<MobileVirtualGood> getMobileVirtualGoodList() {
        return mobileVirtualGoodList;
    }

    public void setMobileVirtualGoodList(List<MobileVirtualGood> mobileVirtualGoodList) {
        this.mobileVirtualGoodList = mobileVirtualGoodList;
    }

}
