/*
 * Stand-in for Google Play's expansion-file downloader library, which can't be had here: only the
 * members this project calls. See DownloaderService for what the stand-in service does.
 */
package com.google.android.vending.expansion.downloader;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

public class DownloaderServiceMarshaller {
    /** Sent by a client to the service: replyTo is the client's Messenger. */
    static final int MSG_REQUEST_CLIENT_UPDATE = 20;

    /** The service's end as the client sees it, over the service's Messenger. */
    public static IDownloaderService CreateProxy(final Messenger service) {
        return new IDownloaderService() {
            @Override
            public void onClientUpdated(Messenger clientMessenger) {
                Message msg = Message.obtain(null, MSG_REQUEST_CLIENT_UPDATE);
                msg.replyTo = clientMessenger;
                try {
                    service.send(msg);
                } catch (RemoteException e) {
                    Log.w("DownloaderService", "the download service is gone", e);
                }
            }
        };
    }
}
