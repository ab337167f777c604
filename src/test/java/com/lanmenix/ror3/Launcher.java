package com.lanmenix.ror3;

import android.view.View;
import android.widget.TextView;

import com.prinetia.gamelib.R;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The start: Android (here Robolectric) hosting the app. Not a test; run it with
 * {@code mvn -q test -Dtest=Launcher [-Ddata=path/to/data/file]}. With -Ddata the file is copied to
 * the expansion-file path first, as a user copying it onto the device.
 */
public class Launcher extends GameHost {
    @Test
    public void start() throws Exception {
        String data = System.getProperty("data", "");
        if (!data.isEmpty()) {
            File target = dataFile();
            target.getParentFile().mkdirs();
            Files.copy(new File(data).toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        launch();

        if (activity.findViewById(R.id.glView) != null) {
            System.out.println("Screen: game view");
        } else {
            TextView status = activity.findViewById(R.id.statusText);
            boolean retry = activity.findViewById(R.id.retryButton).getVisibility() == View.VISIBLE;
            System.out.println("Screen: download: \"" + status.getText() + "\"" + (retry ? ", Retry shows" : ""));
        }
    }
}
