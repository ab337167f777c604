/*
 * Handles a broadcast by having the expansion downloader library start the download service when a
 * download is still required.
 */
package com.lanmenix.ror3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

public class ResAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent)
    {
    	try {
			DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, ResDownloaderService.class);
		} catch (PackageManager.NameNotFoundException e) {
			// A package lookup failure is only logged, and the receiver returns without
			// rethrowing.
			e.printStackTrace();
		}
    }
}
