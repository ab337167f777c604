/*
 * Stand-in for the Flurry analytics SDK, whose service can't be had here: only the members
 * GLActivity calls. Each call is logged with its parameters under the tag "FlurryAgent".
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class FlurryAgent {
    private static final String LOG_TAG = "FlurryAgent";

    public static void onStartSession(Context context, String apiKey) {
        Log.i(LOG_TAG, "onStartSession " + apiKey);
    }

    public static void onEndSession(Context context) {
        Log.i(LOG_TAG, "onEndSession");
    }

    public static void logEvent(String eventId) {
        Log.i(LOG_TAG, "logEvent " + eventId);
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        Log.i(LOG_TAG, "logEvent " + eventId + " " + parameters);
    }
}
