/*
 * Stand-in for the in-app billing library and the store behind it, which can't be had here: only
 * the members GLActivity calls. It answers unpaid; see BillingProcessor.
 */
package com.anjlab.android.iab.v3;

public class Constants {
    /** Play Billing's response codes. */
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
    public static final int BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    /** The library's own error codes. */
    public static final int BILLING_ERROR_INVALID_SIGNATURE = 102;
    public static final int BILLING_ERROR_OTHER_ERROR = 110;
}
