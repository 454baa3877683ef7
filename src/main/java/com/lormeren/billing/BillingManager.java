/*
 * Wraps StoreItemManager as a lazily created singleton whose public methods forward purchases,
 * subscriptions, product queries and restores to the superclass. createInstance must run before
 * instance(), which reads the static instance field kept by the superclass. Consumption is the one
 * operation done here: it calls the bound billing service on a background thread and reports the
 * result through a listener.
 */
package com.lormeren.billing;

import android.content.Context;
import android.os.AsyncTask;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

public class BillingManager extends StoreItemManager {

    /**
     * Only the first call builds the instance; later calls keep it even when passed a different
     * Context.
     */
    public static void createInstance(Context context) {
        if (instance == null) {
            instance = new BillingManager(context);
        }
    }

    public static BillingManager instance() {
        if (instance == null) {
            // Fails fast instead of returning null when createInstance has not run yet.
            throw new RuntimeException("You MUST call createInstance(Context) before using this API.");
        }
        return (BillingManager) instance;
    }

    public interface BillingManagerListener extends StoreItemManagerListener {}

    private BillingManager(Context context) {
        super(context);
    }

    public void purchaseProduct(ProductInfo info, BillingManagerListener listener) {
        super.purchaseProduct(info, listener);
    }

    public void subscribe(ProductInfo info, BillingManagerListener listener) {
        super.subscribe(info, listener);
    }

    @Override
    public PurchaseData getSubscriptionData() {
        return super.getSubscriptionData();
    }

    public void fetchProductsInfo(String[] skuList, BillingManagerListener listener) {
        super.fetchProductsInfo(skuList, listener);
    }

    public void fetchSubscriptionInfo(String[] skuList, BillingManagerListener listener) {
        super.fetchSubscriptionsInfo(skuList, listener);
    }

    public void restorePreviouslyProducts(BillingManagerListener listener) {
        // The two restore methods share one superclass call and differ only in the item type
        // string, "inapp" here and "subs" below.
        super.restorePreviouslyProducts("inapp", listener);
    }

    public void restorePreviouslySubscriptions(BillingManagerListener listener) {
        super.restorePreviouslyProducts("subs", listener);
    }

    public interface BillingConsumptionListener {
        void onConsumptionFinished(boolean success, PurchaseData purchaseData);
    }

    public void consumePurchase(final PurchaseData purchaseData, final BillingConsumptionListener callbacks) {
        // When this check fails, the listener hears of failure at once on the calling thread,
        // before any background work starts.
        if (!canMakePayments(3)) {
            if (callbacks != null) {
                callbacks.onConsumptionFinished(false, purchaseData);
            }
            return;
        }

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // If another consumption has set processing, this task returns without calling the
                // listener.
                if (processing) {
                    return;
                }

                // Stays -1 if the remote call throws, so only a service reply of 0 counts as
                // success below.
                int responseCode = -1;
                IInAppBillingService service = services.get(currentBindContext);

                processing = true;
                try {
                    responseCode = service.consumePurchase(3 ,purchaseData.getPackageName(), purchaseData.getPurchaseToken());
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                processing = false;

                if (callbacks != null) {
                    callbacks.onConsumptionFinished(responseCode == 0, purchaseData);
                }
            }
        });
    }
}
