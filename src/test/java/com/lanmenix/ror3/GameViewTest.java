/*
 * Each test starts on the game view, since a 64-byte data file is put in place before launch. The
 * tests check that touches, pinches, keys, lifecycle steps, renderer calls and the small
 * GLActivity helpers reach the engine as printed lines. touch builds multi-pointer MotionEvents
 * from coordinate pairs. The renderer is reached through the view's private mRenderer field and
 * called by hand.
 */
package com.lanmenix.ror3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;

import com.prinetia.gamelib.GLActivity;
import com.prinetia.gamelib.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Locale;

public class GameViewTest extends GameHost {
    private GLSurfaceView view;

    @Before
    public void showTheGameView() throws Exception {
        putDataFile(64);
        launch();
        view = activity.findViewById(R.id.glView);
    }

    /**
     * xy holds one x,y pair per pointer, with pointer ids 0, 1, ... in order. An odd trailing
     * value is dropped by the integer division.
     */
    private void touch(int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Down and event time are both now, x and y precision are 1, and every other field is
        // zero.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void touchesReachTheEngineAndSmallMovesAreHeldBack() throws Exception {
        touch(MotionEvent.ACTION_DOWN, 100, 200);
        // A move of 5 by 3 pixels must be held back; the 60-pixel move on the next line is the
        // only one to reach the engine.
        touch(MotionEvent.ACTION_MOVE, 105, 203);
        touch(MotionEvent.ACTION_MOVE, 160, 200);
        touch(MotionEvent.ACTION_UP, 160, 200);
        // The line reads action, pointer count, then id:x,y for each pointer: down is 0, move 1
        // and up 2.
        expectEngine("ror3: nativeTouch 0 1 0:100,200");
        expectEngine("ror3: nativeTouch 1 1 0:160,200");
        expectEngine("ror3: nativeTouch 2 1 0:160,200");
        long moves = engineLines().stream().filter(l -> l.startsWith("ror3: nativeTouch 1 1 0:")).count();
        // Exactly one move line shows that the small move was dropped.
        assertEquals(1, moves);
    }

    @Test
    public void aPinchReachesTheEngineAsARatioToItsStartingSpan() throws Exception {
        touch(MotionEvent.ACTION_DOWN, 300, 300);
        // Pointer index 1 goes down, shifted into the action's pointer-index bits.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 300, 300, 500, 300);
        touch(MotionEvent.ACTION_MOVE, 250, 300, 550, 300); // span 300: the pinch begins
        touch(MotionEvent.ACTION_MOVE, 175, 300, 625, 300); // span 450
        touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 175, 300, 625, 300);
        // The focus is the midpoint (400,300). The scale is the span divided by the span at the
        // start of the pinch: 300/300 = 1.00 at the start, then 450/300 = 1.50.
        expectEngine("ror3: nativeScaleBegin 400.0 300.0 1.00");
        expectEngine("ror3: nativeScale 400.0 300.0 1.50");
        expectEngine("ror3: nativeScaleEnd");
    }

    private void back() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void keysReachTheEngineAndBackTwiceWithinTwoSecondsQuits() throws Exception {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        expectEngine("ror3: nativeKeyEvent " + KeyEvent.KEYCODE_DPAD_LEFT);

        // The first back press shows the quit toast instead of quitting.
        back();
        assertEquals(activity.getString(R.string.click_quit), ShadowToast.getTextOfLatestToast());
        // 2100 ms is past the two-second window, so the next press counts as a first press again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        back(); // too late: the first press has expired
        assertFalse(activity.isFinishing());
        // Inside the window, this second press finishes the activity and ends the Flurry session.
        back();
        assertTrue(activity.isFinishing());
        assertTrue(logs("FlurryAgent").contains("onEndSession"));
    }

    @Test
    public void theLifecycleAndTheRendererReachTheEngine() throws Exception {
        controller.pause();
        expectEngine("ror3: nativePause");
        // The trim level reaches the engine unchanged.
        activity.onTrimMemory(80);
        expectEngine("ror3: nativeLowMemory 80");
        controller.stop();
        expectEngine("ror3: nativeStop");

        // Robolectric makes no GL surface: the test calls the renderer as the host would.
        Field field = GLSurfaceView.class.getDeclaredField("mRenderer");
        field.setAccessible(true);
        GLSurfaceView.Renderer renderer = (GLSurfaceView.Renderer) field.get(view);
        // Called in the host's order: created, changed, then draw.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 1280, 720);
        renderer.onDrawFrame(null);
        // Init gets the app's files directory and the default locale, separated by a space.
        expectEngine("ror3: nativeInit " + activity.getFilesDir().getAbsolutePath() + " " + Locale.getDefault());
        expectEngine("ror3: nativeResize 1280 720");
        expectEngine("ror3: nativeRender");
    }

    @Test
    public void theEnginesSmallCallsWork() {
        // getInstance returns the running activity.
        assertEquals(activity, GLActivity.getInstance());
        InputMethodManager input = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        GLActivity.showKeyboard(true);
        // idle runs any work the call posted before the keyboard state is checked.
        idle();
        assertTrue(shadowOf(input).isSoftInputVisible());
        GLActivity.showKeyboard(false);
        idle();
        assertFalse(shadowOf(input).isSoftInputVisible());

        GLActivity.openURL("www.studio.example/news");
        idle();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://www.studio.example/news", opened.getDataString());
        GLActivity.openURL("market://details?id=x");
        idle();
        assertEquals("market://details?id=x", shadowOf(activity).getNextStartedActivity().getDataString());
        // testTest opens a fixed Facebook app page.
        activity.testTest();
        assertEquals("https://apps.facebook.com/examplegame/", shadowOf(activity).getNextStartedActivity().getDataString());

        // An unset key reads false, and a value once written is read back.
        assertFalse(GLActivity.getBooleanValue("sound_off"));
        GLActivity.putBooleanValue("sound_off", true);
        assertTrue(GLActivity.getBooleanValue("sound_off"));
    }
}
