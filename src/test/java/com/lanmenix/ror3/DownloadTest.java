/*
 * Drives the download screen GameActivity shows while the data file is missing: retry, the status
 * text for each downloader state, progress, completion and the alarm receiver. status and
 * retryShows read the screen's views. launch hands the service's start requests over through
 * deliverStartedServices. In these runs the service answers with the unlicensed failure.
 */
package com.lanmenix.ror3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.prinetia.gamelib.R;

import org.junit.Test;

import java.io.File;

public class DownloadTest extends GameHost {
    private String status() {
        return ((TextView) activity.findViewById(R.id.statusText)).getText().toString();
    }

    private boolean retryShows() {
        return activity.findViewById(R.id.retryButton).getVisibility() == View.VISIBLE;
    }

    @Test
    public void retryAfterTheDataFileWasCopiedInShowsTheGameView() throws Exception {
        launch();
        // The file appears only after launch, as if copied in by hand, so only the retry click can
        // find it.
        putDataFile(64);
        activity.findViewById(R.id.retryButton).performClick();
        assertNotNull(activity.findViewById(R.id.glView));
    }

    @Test
    public void retryWithTheDataFileStillMissingAsksTheServiceAgain() throws Exception {
        launch();
        activity.findViewById(R.id.retryButton).performClick();
        // Retry hides itself and shows the waiting text while the service is asked again.
        assertFalse(retryShows());
        assertEquals(activity.getString(R.string.download_waiting), status());

        File partial = putDataFile(0); // the download has begun to write the file
        // The pause and resume must leave the partly written file in place.
        controller.pause().resume();
        assertTrue(partial.exists());

        deliverStartedServices(); // the service was asked again, and the licence is refused again
        assertEquals(activity.getString(R.string.download_failed_unlicensed), status());
        assertTrue(retryShows());
    }

    @Test
    public void progressFillsTheBarAndTheText() {
        launch();
        DownloadProgressInfo progress = new DownloadProgressInfo();
        // 3 << 20 bytes is 3 MB and 3 << 19 is half of that. The bar holds byte counts shifted
        // right by 8, so max is 3 << 12 = 12288 and progress is 3 << 11 = 6144. The text gives 50%
        // and sizes in units of 2^20 bytes to two places.
        progress.mOverallTotal = 3 << 20;
        progress.mOverallProgress = 3 << 19;
        activity.onDownloadProgress(progress);

        ProgressBar bar = activity.findViewById(R.id.progressBar);
        assertEquals(3 << 12, bar.getMax());
        assertEquals(3 << 11, bar.getProgress());
        assertEquals("50% - 1.50MB / 3.00MB",
                ((TextView) activity.findViewById(R.id.textViewProgress)).getText().toString());
    }

    @Test
    public void eachStateShowsItsMessageAndFailuresShowRetry() {
        launch();
        // Each row holds a state, its expected message, and 1 if retry must show. FAILED_CANCELED
        // maps to the unlicensed message, the cellular-permission pause to the network-unavailable
        // one, and the sdcard pause leaves retry hidden.
        int[][] cases = {
                {IDownloaderClient.STATE_CONNECTING, R.string.state_connecting, 0},
                {IDownloaderClient.STATE_DOWNLOADING, R.string.state_downloading, 0},
                {IDownloaderClient.STATE_FAILED_FETCHING_URL, R.string.download_failed_fetching_url, 1},
                {IDownloaderClient.STATE_FAILED_CANCELED, R.string.download_failed_unlicensed, 1},
                {IDownloaderClient.STATE_FAILED, R.string.state_failed, 1},
                {IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION, R.string.state_paused_network_unavailable, 1},
                {IDownloaderClient.STATE_PAUSED_SDCARD_UNAVAILABLE, R.string.state_paused_sdcard_unavailable, 0},
        };
        for (int[] c : cases) {
            // Hidden before each state, so a visible button can only come from that state's
            // handling.
            activity.findViewById(R.id.retryButton).setVisibility(View.INVISIBLE);
            activity.onDownloadStateChanged(c[0]);
            assertEquals(activity.getString(c[1]), status());
            // The message names the state, so a failing row can be found.
            assertEquals("retry for state " + c[0], c[2] == 1, retryShows());
        }
    }

    @Test
    public void completedShowsTheGameViewOnlyWithAValidFile() throws Exception {
        launch();
        // Completion checks the file; an empty one keeps the download screen with the completed
        // message.
        putDataFile(0); // an empty file fails validation
        activity.onDownloadStateChanged(IDownloaderClient.STATE_COMPLETED);
        assertNull(activity.findViewById(R.id.glView));
        assertEquals(activity.getString(R.string.state_completed), status());

        putDataFile(64);
        activity.onDownloadStateChanged(IDownloaderClient.STATE_COMPLETED);
        assertNotNull(activity.findViewById(R.id.glView));
    }

    @Test
    public void theAlarmRestartsTheServiceOnlyWhileTheFileIsMissing() throws Exception {
        // With no file present, the receiver starts ResDownloaderService.
        app.sendBroadcast(new Intent(app, ResAlarmReceiver.class));
        idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ResDownloaderService.class.getName(), started.getComponent().getClassName());

        // With the file in place, the same broadcast starts nothing.
        putDataFile(64);
        app.sendBroadcast(new Intent(app, ResAlarmReceiver.class));
        idle();
        assertNull(shadowOf(app).getNextStartedService());
    }
}
