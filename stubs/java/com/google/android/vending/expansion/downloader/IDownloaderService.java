/*
 * Stand-in for Google Play's expansion-file downloader library, which can't be had here: only the
 * members this project calls. See DownloaderService for what the stand-in service does.
 */
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderService {
    /** Registers the client's Messenger; the service then reports its current state to it. */
    void onClientUpdated(Messenger clientMessenger);
}
