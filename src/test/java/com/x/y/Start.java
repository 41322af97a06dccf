/*
 * Starts the app by hand: it opens MainActivity, hands it each url from the urls property, waits
 * until no download task is still running, prints each row's title, size and action, and saves a
 * PNG of the whole window.
 */
package com.x.y;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import com.download.task.DownloadTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The start command, not a test (surefire's *Test pattern leaves it out): runs the launcher
 * Activity under Robolectric with each url of -Durls=a,b as its Intent data, waits until the
 * downloads settle, prints the rows and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void run() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // An unset property gives "", and split gives back one blank entry, which isBlank skips;
        // trim lets the list carry spaces after commas.
        for (String url : System.getProperty("urls", "").split(",")) {
            if (!url.isBlank()) controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url.trim())));
        }
        MainActivity activity = controller.get();
        List<?> records = activity.adapter.items;
        // Waits until no task reports state 1 or 3. With no urls the list is empty, so noneMatch
        // is true at once.
        TestSupport.await(() -> records.stream().map(r -> ((AppRecord) r).task.getState()).noneMatch(s -> s == 1 || s == 3));

        for (int i = 0; i < records.size(); i++) {
            // Passing null as convertView and parent makes the adapter build a new row for each
            // index, so every record prints, even ones the list has not laid out.
            List<String> texts = TestSupport.texts(activity.adapter.getView(i, null, null));
            System.out.println(texts.get(0) + " | " + texts.get(1) + " | " + texts.get(4));
        }
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and drawing the view onto it renders
        // the whole window.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory, so target must already exist
        // there or FileOutputStream throws.
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png.getAbsolutePath());
    }
}
