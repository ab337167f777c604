/*
 * Checks the activity's Facebook calls (sharing, liking, reading likes) and its FlurryAgent
 * logging. Results are read from engine lines and from Log messages under the CoreGameActivity and
 * FlurryAgent tags. GameHost clears the active Session before each test, so the sharing and liking
 * tests begin signed out and the activity must sign in first.
 */
package com.lanmenix.ror3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.Session;
import com.prinetia.gamelib.GLActivity;

import org.junit.Test;

import java.util.List;

public class FacebookFlurryTest extends GameHost {
    @Test
    public void sharePostSignsInGetsPublishPermissionAndPosts() throws Exception {
        putDataFile(64);
        launch();
        // Sign-in, the publish permission request and the post all must finish before sharepost_ok
        // is printed.
        activity.sharePost("Name", "Caption", "Description", "http://www.studio.example", "http://cdn.example/p.png");
        expectEngine("ror3: nativeAsyncResult sharepost_ok ");
        assertTrue(Session.getActiveSession().isPermissionGranted("publish_actions"));
    }

    @Test
    public void aDeclinedPublishPermissionIsAskedForOncePerPost() throws Exception {
        putDataFile(64);
        launch();
        int[] asked = {0};
        // This Session counts publish permission requests and reports every permission as not
        // granted.
        Session.setActiveSession(new Session(activity) {
            @Override
            public void requestNewPublishPermissions(NewPermissionsRequest request) {
                asked[0]++;
                super.requestNewPublishPermissions(request);
            }

            @Override
            public boolean isPermissionGranted(String permission) {
                return false; // the user declines
            }
        });
        // Each post must ask exactly once, so after post n the count is n; a repeated request
        // within one post would push it ahead.
        for (int post = 1; post <= 2; post++) {
            activity.sharePost("Name", "Caption", "Description", "http://www.studio.example", "");
            // Runs a fixed number of main-looper tasks instead of idling until the queue is empty.
            for (int i = 0; i < 20; i++) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            assertEquals(post, asked[0]);
        }
    }

    @Test
    public void likingAnObjectTwiceIsOkBothTimes() throws Exception {
        putDataFile(64);
        launch();
        activity.likeObject("42");
        expectEngine("ror3: nativeAsyncResult objectlike_ok 42");
        // Liking the same object again must still report objectlike_ok, and a CoreGameActivity log
        // message must contain 3501.
        activity.likeObject("42");
        idle();
        assertEquals(2, engineLines().stream().filter(l -> l.equals("ror3: nativeAsyncResult objectlike_ok 42")).count());
        assertTrue(logs("CoreGameActivity").stream().anyMatch(m -> m.contains("3501")));
    }

    @Test
    public void requestsWaitForSignInThenRunInOrder() throws Exception {
        putDataFile(64);
        launch();
        // Both requests are made before sign-in completes. The like result and the logged likes
        // response show that they ran afterwards, in order.
        activity.likeObject("7");
        activity.readLikes();
        expectEngine("ror3: nativeAsyncResult objectlike_ok 7");
        assertTrue(logs("CoreGameActivity").contains("{Response: /me/og.likes, {\"data\": [http://samples.ogp.me/7]}}"));
    }

    @Test
    public void checkPointLogsTheEventWithItsWellFormedParameters() {
        // Parameters are space-separated key=value pairs. broken (no =) and a=b=c (two =) are
        // dropped, leaving level and mode. Either map order is accepted.
        GLActivity.checkPoint("level_done", "level=3 mode=hard broken a=b=c");
        // An empty parameter string logs the bare event name.
        GLActivity.checkPoint("menu_open", "");
        List<String> events = logs("FlurryAgent");
        assertTrue(events.contains("logEvent level_done {mode=hard, level=3}")
                || events.contains("logEvent level_done {level=3, mode=hard}"));
        assertTrue(events.contains("logEvent menu_open"));
    }

    @Test
    public void theFlurrySessionFollowsTheActivity() throws Exception {
        putDataFile(64);
        launch();
        // The session starts on launch with the app key and ends when the activity stops.
        assertEquals("onStartSession YOUR_FLURRY_API_KEY", logs("FlurryAgent").get(0));
        controller.pause().stop();
        assertEquals("onEndSession", logs("FlurryAgent").get(1));
    }
}
