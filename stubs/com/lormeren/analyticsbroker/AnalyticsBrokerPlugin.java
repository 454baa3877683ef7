// Stand-in for the analytics broker SDK: events go nowhere.
package com.lormeren.analyticsbroker;

public class AnalyticsBrokerPlugin {

    private static final AnalyticsBrokerPlugin INSTANCE = new AnalyticsBrokerPlugin();

    public static AnalyticsBrokerPlugin sharedInstance() {
        return INSTANCE;
    }

    public void sendRevenueSubscription(String price, String currencyCode, String productId, String orderId,
                                        String signature, String purchaseToken, String purchaseTime, String country,
                                        String eventName) {
    }

    public void sendDeepLink(String deepLink) {
    }
}
