package com.lanmenix.ror3;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.facebook.Session;
import com.google.android.vending.expansion.downloader.Constants;
import com.google.android.vending.expansion.downloader.Helpers;
import com.prinetia.gamelib.MediaLink;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Android's part, as a device plays it: the download service is created and bound on request, the
 * activity is launched. It also keeps what the engine stand-in prints (its calls, one a line),
 * while still showing it on the console.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameHost {
    private final ByteArrayOutputStream engine = new ByteArrayOutputStream();
    private PrintStream console;
    Application app;
    ResDownloaderService service;
    ActivityController<GameActivity> controller;
    GameActivity activity;

    @Before
    public void host() {
        console = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                engine.write(b);
                console.write(b);
            }
        }, true));
        Session.setActiveSession(null);
        new MediaLink(); // a fresh process's player
        app = RuntimeEnvironment.getApplication();
        service = Robolectric.setupService(ResDownloaderService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ResDownloaderService.class), service.onBind(null));
    }

    @After
    public void restoreConsole() {
        System.setOut(console);
    }

    GameActivity launch() {
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        activity = controller.get();
        deliverStartedServices();
        return activity;
    }

    /** Hands each start request to the service, then runs the main looper. */
    void deliverStartedServices() {
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            service.onStartCommand(started, 0, 1);
        }
        idle();
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    File dataFile() throws Exception {
        int versionCode = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        return new File(Environment.getExternalStorageDirectory() + Constants.EXP_PATH + app.getPackageName(),
                Helpers.getExpansionAPKFileName(app, true, versionCode));
    }

    /** Puts a data file of the given size in place, as a user copying it onto the device. */
    File putDataFile(int size) throws Exception {
        File file = dataFile();
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    /** Waits up to five seconds (calls from the GL thread come late) for the engine to print the line. */
    void expectEngine(String line) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            idle();
            if (engineLines().contains(line)) {
                return;
            }
            Thread.sleep(50);
        }
        fail("the engine never got \"" + line + "\"; it got:\n" + engine);
    }

    /** The messages logged under the tag, in order. */
    static List<String> logs(String tag) {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    List<String> engineLines() {
        return Arrays.asList(engine.toString().split("\n"));
    }
}
