/*
 * Stand-in for Google Play's expansion-file download service, which can't be had here, nor can
 * its licence server. A start asks the licence server stand-in (LicenseServer) for the expansion
 * file; it always refuses, so the service reports STATE_FAILED_UNLICENSED to its clients. A client
 * registered through DownloaderServiceMarshaller's proxy hears the current state at once and every
 * change after it, on the main thread. Nothing is downloaded.
 */
package com.google.android.vending.expansion.downloader;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.util.LinkedHashSet;
import java.util.Set;

public abstract class DownloaderService extends Service {
    private static final String LOG_TAG = "DownloaderService";

    private final Set<Messenger> mClients = new LinkedHashSet<Messenger>();
    private int mState = IDownloaderClient.STATE_IDLE;

    private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE && msg.replyTo != null) {
                mClients.add(msg.replyTo);
                report(msg.replyTo);
            }
        }
    });

    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!LicenseServer.allows(this)) {
            Log.w(LOG_TAG, "the licence server refused the expansion file");
            mState = IDownloaderClient.STATE_FAILED_UNLICENSED;
            for (Messenger client : mClients) {
                report(client);
            }
        }
        return START_NOT_STICKY;
    }

    private void report(Messenger client) {
        try {
            client.send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, mState, 0));
        } catch (RemoteException e) {
            Log.w(LOG_TAG, "a client is gone", e);
        }
    }
}
