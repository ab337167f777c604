package com.lanmenix.ror3;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.Constants;
import com.google.android.vending.expansion.downloader.Helpers;
import com.prinetia.gamelib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The start: Android (here Robolectric) hosting the app. Not a test; run it with
 * {@code mvn test -Dtest=Launcher [-Ddata=path/to/data/file]}. With -Ddata the file is copied to
 * the expansion-file path first, as a user copying it onto the device.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String data = System.getProperty("data", "");
        if (!data.isEmpty()) {
            File target = expansionFile(app);
            target.getParentFile().mkdirs();
            Files.copy(new File(data).toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }

        // The host's part: the download service is created and bound as Android would.
        ResDownloaderService service = Robolectric.setupService(ResDownloaderService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ResDownloaderService.class), service.onBind(null));

        GameActivity activity = Robolectric.buildActivity(GameActivity.class).create().start().resume().get();
        Intent started = shadowOf(app).getNextStartedService();
        if (started != null) {
            service.onStartCommand(started, 0, 1);
        }
        shadowOf(Looper.getMainLooper()).idle();

        if (activity.findViewById(R.id.glView) != null) {
            System.out.println("Screen: game view");
        } else {
            TextView status = activity.findViewById(R.id.statusText);
            boolean retry = activity.findViewById(R.id.retryButton).getVisibility() == View.VISIBLE;
            System.out.println("Screen: download: \"" + status.getText() + "\"" + (retry ? ", Retry shows" : ""));
        }
    }

    static File expansionFile(Application app) throws Exception {
        int versionCode = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        return new File(Environment.getExternalStorageDirectory() + Constants.EXP_PATH + app.getPackageName(),
                Helpers.getExpansionAPKFileName(app, true, versionCode));
    }
}
