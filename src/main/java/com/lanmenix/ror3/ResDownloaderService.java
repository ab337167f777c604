package com.lanmenix.ror3;

import com.google.android.vending.expansion.downloader.DownloaderService;

/**
 * The app's expansion-file download service, started by GameActivity and ResAlarmReceiver while
 * the data file is missing. The downloader library does the work.
 */
public class ResDownloaderService extends DownloaderService {
}
