/*
 * Checks the two ways a launch can go. With a valid data file the game view shows fullscreen and
 * immersive, the renderer resumes the engine, Flurry and billing start, and no download is
 * requested. Without one the download service is started, and its unlicensed failure shows
 * together with Retry.
 */
package com.lanmenix.ror3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.prinetia.gamelib.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LaunchTest extends GameHost {
    @Test
    public void withTheDataFileTheGameViewShowsFullscreenWithItsRenderer() throws Exception {
        putDataFile(64);
        launch();

        assertNotNull(activity.findViewById(R.id.glView));
        assertNull(activity.findViewById(R.id.statusText));
        // The fullscreen window flag, the immersive sticky bit and the hidden-navigation bit must
        // all be set.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        int ui = activity.getWindow().getDecorView().getSystemUiVisibility();
        assertTrue((ui & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != 0 && (ui & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
        expectEngine("ror3: nativeResume"); // queued to the renderer's GL thread
        assertTrue(logs("FlurryAgent").get(0).startsWith("onStartSession"));
        assertTrue(logs("CoreGameActivity").contains("Billing Subsystem Initialized"));
        // With the file present, no service start is queued.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void withoutItTheDownloadServiceStartsAndTheScreenShowsItsState() throws Exception {
        // Built by hand instead of with launch(), so the start request can be read before the
        // service gets it.
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        activity = controller.get();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ResDownloaderService.class.getName(), started.getComponent().getClassName());
        // No flags and start id 1, the same as GameHost uses.
        service.onStartCommand(started, 0, 1);
        idle();

        assertNull(activity.findViewById(R.id.glView));
        // The service answers with the unlicensed failure, which also shows Retry.
        assertEquals(activity.getString(R.string.download_failed_unlicensed),
                ((TextView) activity.findViewById(R.id.statusText)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.retryButton).getVisibility());
    }
}
