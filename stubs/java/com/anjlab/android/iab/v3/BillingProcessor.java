/*
 * Stand-in for the in-app billing library and the store behind it, which can't be had here: only
 * the members GLActivity calls. It answers unpaid: the store's record of paid products is the
 * SharedPreferences file PAID_RECORD (one key per product id), which nothing here writes, so it is
 * empty unless a test writes one. A purchase of an unpaid product fails as BILLING_UNAVAILABLE.
 */
package com.anjlab.android.iab.v3;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class BillingProcessor {
    public static final String PAID_RECORD = "billing-stand-in-paid-products";

    private final SharedPreferences mPaid;
    private IBillingHandler mHandler;

    public BillingProcessor(Context context) {
        mPaid = context.getSharedPreferences(PAID_RECORD, Context.MODE_PRIVATE);
    }

    public void setBillingHandler(IBillingHandler handler) {
        mHandler = handler;
        if (mHandler != null) {
            mHandler.onBillingInitialized();
        }
    }

    public void purchase(String productId) {
        if (mHandler == null) {
            return;
        }
        if (mPaid.contains(productId)) {
            mHandler.onProductPurchased(productId);
        } else {
            mHandler.onBillingError(Constants.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, null);
        }
    }

    /** The record is read by listOwnedProducts, so restoring always succeeds. */
    public boolean restorePurchases() {
        return true;
    }

    public List<String> listOwnedProducts() {
        return new ArrayList<String>(new TreeSet<String>(mPaid.getAll().keySet()));
    }

    /** Claims only results of purchase flows it started, and it starts none. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void release() {
        mHandler = null;
    }
}
