/*
 * Stand-in for Google Play's expansion-file downloader library, which can't be had here: only the
 * members this project calls. See DownloaderService for what the stand-in service does.
 */
package com.google.android.vending.expansion.downloader;

public class Constants {
    /** Where expansion files lie, below external storage and above the package's folder. */
    public static final String EXP_PATH = "/Android/obb/";
}
