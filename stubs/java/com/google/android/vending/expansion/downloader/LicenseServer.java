/*
 * Stand-in for Google Play's licence server, which can't be had here. It always refuses.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;

class LicenseServer {
    /** Whether the server lets this install download its expansion files: never. */
    static boolean allows(Context context) {
        return false;
    }
}
