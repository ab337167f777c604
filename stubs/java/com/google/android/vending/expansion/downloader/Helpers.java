/*
 * Stand-in for Google Play's expansion-file downloader library, which can't be had here: only the
 * members this project calls. See DownloaderService for what the stand-in service does.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;

public class Helpers {
    private static final float MEGABYTE = 1024 * 1024;

    /** "main." or "patch.", the version code, the package name and ".obb". */
    public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode) {
        return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
    }

    /** Such as "1.50MB / 3.00MB". */
    public static String getDownloadProgressString(long overallProgress, long overallTotal) {
        return String.format("%.2fMB / %.2fMB", overallProgress / MEGABYTE, overallTotal / MEGABYTE);
    }
}
