/*
 * Stand-in for the in-app billing library and the store behind it, which can't be had here: only
 * the members GLActivity calls. It answers unpaid; see BillingProcessor.
 */
package com.anjlab.android.iab.v3;

public interface IBillingHandler {
    void onProductPurchased(String productId);

    void onPurchaseHistoryRestored();

    void onBillingError(int errorCode, Throwable error);

    void onBillingInitialized();
}
