/*
 * Checks how the game activity carries purchases, restores and billing errors from
 * BillingProcessor to the engine, read back as the lines the engine prints. BillingProcessor
 * treats a product as bought only when its id is a key in the PAID_RECORD preferences, so markPaid
 * must run before the purchase or restore it should affect. The first five tests put a 64-byte
 * data file in place so launch reaches the game view. The last test launches without one and
 * checks that results are dropped on the download screen.
 */
package com.lanmenix.ror3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import android.content.Context;
import android.content.Intent;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.Constants;
import com.facebook.Session;
import com.prinetia.gamelib.GLActivity;

import org.junit.Test;

public class BillingTest extends GameHost {
    /** Only a test can mark a product paid in the store stand-in's record. */
    private void markPaid(String productId) {
        // Writes the key straight into the preferences file BillingProcessor reads. commit writes
        // synchronously, unlike apply, so the key is in place before the next step reads it.
        app.getSharedPreferences(BillingProcessor.PAID_RECORD, Context.MODE_PRIVATE)
                .edit().putBoolean(productId, true).commit();
    }

    @Test
    public void purchaseOfAnUnpaidProductReportsBillingUnavailable() throws Exception {
        putDataFile(64);
        launch();
        // gold_pack has no key in the paid record, so BillingProcessor answers
        // BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, which the activity reports as
        // billing_unavailable.
        GLActivity.purchase("gold_pack");
        expectEngine("ror3: nativeAsyncResult purchase_error billing_unavailable");
    }

    @Test
    public void purchaseOfAPaidProductReportsIt() throws Exception {
        // Marked before launch, so the record already holds the product when the purchase runs.
        markPaid("gold_pack");
        putDataFile(64);
        launch();
        GLActivity.purchase("gold_pack");
        expectEngine("ror3: nativeAsyncResult purchase_ok gold_pack");
    }

    @Test
    public void restoreReportsEachPaidProductThenTheEnd() throws Exception {
        markPaid("gold_pack");
        markPaid("no_ads");
        putDataFile(64);
        launch();
        GLActivity.restorePurchases();
        // The end event carries an empty argument, hence the trailing space.
        expectEngine("ror3: nativeAsyncResult purchase_history_restored ");
        // Order matters: if the end line sits at index n, gold_pack must be at n-2 and no_ads at
        // n-1, the sorted key order listOwnedProducts returns. indexOf finds only the first match
        // of each line.
        int end = engineLines().indexOf("ror3: nativeAsyncResult purchase_history_restored ");
        assertEquals(end - 2, engineLines().indexOf("ror3: nativeAsyncResult purchase_restored gold_pack"));
        assertEquals(end - 1, engineLines().indexOf("ror3: nativeAsyncResult purchase_restored no_ads"));
    }

    @Test
    public void eachBillingErrorGivesItsEvent() throws Exception {
        putDataFile(64);
        launch();
        // The handler is called directly, so no purchase flow is needed; each code must map to its
        // own event.
        activity.onBillingError(Constants.BILLING_RESPONSE_RESULT_DEVELOPER_ERROR, null);
        activity.onBillingError(Constants.BILLING_RESPONSE_RESULT_ERROR, null);
        activity.onBillingError(Constants.BILLING_ERROR_INVALID_SIGNATURE, null);
        activity.onBillingError(Constants.BILLING_ERROR_OTHER_ERROR, null);
        activity.onBillingError(Constants.BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE, null);
        activity.onBillingError(1, null); // user cancelled: no event
        expectEngine("ror3: nativeAsyncResult purchase_error billing_developer_error");
        expectEngine("ror3: nativeAsyncResult purchase_error billing_response_error");
        expectEngine("ror3: nativeAsyncResult purchase_error billing_invalid_signature");
        expectEngine("ror3: nativeAsyncResult purchase_error billing_other_error");
        // This event is expected with the literal <productId> text in place of an id.
        expectEngine("ror3: nativeAsyncResult purchase_unavailable <productId>");
        // Six calls give five events: the five listed codes each add one, and code 1 adds none.
        assertEquals(5, engineLines().stream().filter(l -> l.contains("nativeAsyncResult")).count());
    }

    @Test
    public void activityResultsPassBillingAndFacebookOnToTheActivity() throws Exception {
        putDataFile(64);
        launch();
        // The test passes as long as neither call throws, with and without an active Session.
        shadowOf(activity).callOnActivityResult(64206, Activity.RESULT_OK, new Intent()); // no Facebook session yet
        Session.setActiveSession(new Session(app));
        shadowOf(activity).callOnActivityResult(64206, Activity.RESULT_OK, new Intent());
    }

    @Test
    public void resultsOnTheDownloadScreenAreDropped() {
        // No data file, so the activity stays on the download screen.
        launch();
        GLActivity.purchase("gold_pack");
        // Runs queued main-looper work so that any result would have arrived before the check.
        idle();
        assertFalse(engineLines().stream().anyMatch(l -> l.contains("nativeAsyncResult")));
    }
}
