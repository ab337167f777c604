/*
 * Stand-in for Google Play's expansion-file downloader library, which can't be had here: only the
 * members this project calls. See DownloaderService for what the stand-in service does.
 */
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import java.io.File;

public class DownloaderClientMarshaller {
    public static final int NO_DOWNLOAD_REQUIRED = 0;
    public static final int DOWNLOAD_REQUIRED = 2;

    /** Sent by the service to each client: arg1 is the new state. */
    static final int MSG_ONDOWNLOADSTATE_CHANGED = 10;

    /**
     * Returns NO_DOWNLOAD_REQUIRED when the main expansion file of the installed version lies in
     * place; otherwise starts the download service and returns DOWNLOAD_REQUIRED. The stand-in
     * shows no notification, so the PendingIntent that would open the app from one is not used.
     */
    public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient,
            Class<?> serviceClass) throws PackageManager.NameNotFoundException {
        return startIfRequired(context, serviceClass);
    }

    /** The same, from a broadcast such as the download alarm. */
    public static int startDownloadServiceIfRequired(Context context, Intent notificationClient,
            Class<?> serviceClass) throws PackageManager.NameNotFoundException {
        return startIfRequired(context, serviceClass);
    }

    private static int startIfRequired(Context context, Class<?> serviceClass)
            throws PackageManager.NameNotFoundException {
        int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        File folder = new File(Environment.getExternalStorageDirectory() + Constants.EXP_PATH + context.getPackageName());
        if (new File(folder, Helpers.getExpansionAPKFileName(context, true, versionCode)).exists()) {
            return NO_DOWNLOAD_REQUIRED;
        }
        context.startService(new Intent(context, serviceClass));
        return DOWNLOAD_REQUIRED;
    }

    /**
     * The client's end: connect binds to the download service and hands its Messenger to the
     * client; what the service sends reaches the client's callbacks on the main thread.
     */
    public static IStub CreateStub(final IDownloaderClient client, final Class<?> serviceClass) {
        return new IStub() {
            private boolean mBound = false;

            private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == MSG_ONDOWNLOADSTATE_CHANGED) {
                        client.onDownloadStateChanged(msg.arg1);
                    }
                }
            });

            private final ServiceConnection mConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    client.onServiceConnected(new Messenger(service));
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                }
            };

            @Override
            public Messenger getMessenger() {
                return mMessenger;
            }

            @Override
            public void connect(Context c) {
                mBound = c.bindService(new Intent(c, serviceClass), mConnection, Context.BIND_DEBUG_UNBIND);
            }

            @Override
            public void disconnect(Context c) {
                if (mBound) {
                    c.unbindService(mConnection);
                    mBound = false;
                }
            }
        };
    }
}
