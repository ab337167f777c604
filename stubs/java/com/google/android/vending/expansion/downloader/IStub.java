/*
 * Stand-in for Google Play's expansion-file downloader library, which can't be had here: only the
 * members this project calls. See DownloaderService for what the stand-in service does.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Messenger;

public interface IStub {
    Messenger getMessenger();

    void connect(Context c);

    void disconnect(Context c);
}
