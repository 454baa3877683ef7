/*
 * Carries the inputs of a product query: the package name, the ids of the products to look up, and
 * which SkuType they belong to.
 */
package com.lormeren.billingv2.model;

import com.lormeren.billingv2.model.sku.SkuType;

import java.util.ArrayList;

public class BillingItemResquest {
    private String packageName;
    private ArrayList<String> productIds;
    private SkuType skuType;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public SkuType getSkuType() {
        return skuType;
    }

    public void setSkuType(SkuType skuType) {
        this.skuType = skuType;
    }
    public ArrayList<String> getProductIds() {
        return productIds;
    }

    /**
     * Keeps the caller's list itself, so later changes to it show through getProductIds.
     */
    public void setProductIds(ArrayList<String> productIds) {
        this.productIds = productIds;
    }


}
