/*
 * Drives MainActivity under Robolectric by handing it VIEW intents for urls on a local TestSupport
 * server, then checks the list rows, the files written into the files dir, the gallery bitmaps and
 * the tab and pager swiping. setUp clears the DownloadManager singleton before it builds the
 * activity, so each test sees a new manager, and it fills the server with three one-colour PNGs
 * and two byte files. The helpers read the adapter, rows and views through fields and reflection.
 * settle and await run the main looper, so updates posted to it land before the asserts read the
 * rows.
 */
package com.x.y;

import static com.x.y.TestSupport.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.download.task.DownloadManager;
import com.x.y.widget.PageIndicator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private TestSupport server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // The reset has to come before buildActivity, so that any manager the activity obtains
        // while it starts is a new one and not one left over from an earlier test.
        TestSupport.resetManager();
        server = new TestSupport();
        server.files.put("red.png", TestSupport.png(0xffc81e1e));
        server.files.put("green.png", TestSupport.png(0xff1ec81e));
        server.files.put("blue.png", TestSupport.png(0xff1e1ec8));
        // The size labels expect 3000 bytes to show as "3K" and 200 000 bytes as "196K";
        // 200000/1024 is about 195.3, so the label rounds up.
        server.files.put("notes.bin", TestSupport.bytes(3000));
        server.files.put("big.bin", TestSupport.bytes(200_000));
        // setup() runs the activity through create, start and resume, so its views exist before
        // any intent arrives.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * newIntent hands the Intent to the already running activity, not to a new one, so every call
     * adds to the same adapter.
     */
    private void open(String name) {
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(server.url(name))));
    }

    private AppRecord record(int i) {
        return (AppRecord) activity.adapter.items.get(i);
    }

    private View row(int i) {
        return ((ListView) activity.adapter.listView).getChildAt(i);
    }

    private void settle() throws Exception {
        // Waits until every record has state 4 or its task reports 5. It then idles the looper 100
        // ms more, so the row refresh posted to the main thread is drawn before labels are read.
        // On an empty list allMatch is true, so it returns at once.
        await(() -> activity.adapter.items.stream().allMatch(r -> ((AppRecord) r).state == 4 || ((AppRecord) r).task.getState() == 5));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void urlIntentDownloadsIntoTheFilesDir() throws Exception {
        open("notes.bin");
        // The same url opened twice must still give a single row, which the count of 1 below
        // checks.
        open("notes.bin");
        settle();

        assertEquals(1, activity.adapter.getCount());
        File file = new File(activity.getFilesDir(), "notes.bin");
        assertArrayEquals(server.files.get("notes.bin"), Files.readAllBytes(file.toPath()));
        assertEquals(List.of("notes.bin", "3K", Strings.FINISHED_LABEL), labels(0));
        assertTrue(DownloadManager.getInstance(activity).contains(record(0).task));
    }

    private List<String> labels(int i) {
        // The row's texts come in the order title, size, time, url, action label, so indexes 0, 1
        // and 4 give title, size and action.
        List<String> texts = TestSupport.texts(row(i));
        return List.of(texts.get(0), texts.get(1), texts.get(4));
    }

    @Test
    public void actionAreaPausesAndResumesItsRow() throws Exception {
        open("notes.bin");
        settle();
        // The gate is set only after notes.bin has finished, so only big.bin's whole-file answer
        // stops half-way, at byte 100 000.
        server.gate = new CountDownLatch(1);
        open("big.bin");
        // The condition holds once the first half has been read. The handler is then blocked, so
        // the row stays in its running state for the asserts below.
        await(() -> record(1).size >= 100_000);
        assertEquals(List.of("notes.bin", "3K", Strings.FINISHED_LABEL), labels(0));
        assertEquals(Strings.RESUMED_LABEL, labels(1).get(2));
        assertTrue(labels(1).get(1), labels(1).get(1).matches("\\d+K"));

        // actionLayout is a private field of the row view, so it is read by reflection; a click on
        // it must pause the row, which is seen as record state 2.
        View action = ReflectionHelpers.getField(row(1), "actionLayout");
        action.performClick();
        await(() -> record(1).state == 2);
        assertEquals(Strings.PAUSED_LABEL, labels(1).get(2));

        // Opening the gate releases the handler thread blocked on the first connection. The click
        // then resumes the download, and the handler gates only answers that start at byte 0.
        server.gate.countDown();
        ((View) ReflectionHelpers.getField(row(1), "actionLayout")).performClick();
        settle();
        assertEquals(List.of("big.bin", "196K", Strings.FINISHED_LABEL), labels(1));
    }

    @Test
    public void finishedPictureBecomesItsOwnRowsIcon() throws Exception {
        // Three pictures and one byte file are opened together, and one settle waits for all four
        // rows.
        for (String name : new String[] {"red.png", "green.png", "blue.png", "notes.bin"}) open(name);
        settle();

        // The three PNG colours, then the colour expected on the row whose file is not a picture.
        int[] colors = {0xffc81e1e, 0xff1ec81e, 0xff1e1ec8, 0xff607d8b};
        for (int i = 0; i < colors.length; i++) {
            android.widget.ImageView icon = ReflectionHelpers.getField(row(i), "icon");
            Bitmap bitmap = ((android.graphics.drawable.BitmapDrawable) icon.getDrawable()).getBitmap();
            // The centre pixel is sampled, so the check does not depend on the icon's size or its
            // edges.
            assertEquals("row " + i, colors[i], bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2));
        }
    }

    @Test
    public void galleryShowsTheFinishedPicture() throws Exception {
        open("red.png");
        open("missing.png");
        settle();

        List<?> items = activity.gallery.getAdapter() == null ? null : ReflectionHelpers.getField(activity.gallery.getAdapter(), "items");
        // missing.png gets a 404 from the server but still takes a gallery slot. Its bitmap has
        // the same colour as the non-picture row's icon.
        assertEquals(2, items.size());
        assertEquals(0xffc81e1e, ((Bitmap) items.get(0)).getPixel(1, 1));
        assertEquals(0xff607d8b, ((Bitmap) items.get(1)).getPixel(1, 1));
    }

    private TextView tabTitle(int i) {
        ViewGroup tab = (ViewGroup) activity.tabs.getChildAt(i);
        // Each tab is a group whose first child holds the title as its second child.
        return (TextView) ((ViewGroup) tab.getChildAt(0)).getChildAt(1);
    }

    private void animate() {
        // 50 steps of 20 ms run one second of looper time. computeScroll is called by hand each
        // step so the pager's scroll animation advances without a real draw.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            activity.pager.computeScroll();
        }
    }

    @Test
    public void tabTapShowsItsPage() {
        tabTitle(1).performClick();
        animate();

        // Page 1 lies one pager width to the right, so landing on it puts scrollX at exactly the
        // width.
        assertEquals(activity.pager.getWidth(), activity.pager.getScrollX());
        // The tapped tab takes 0xff244012 and the other tab 0xff909090.
        assertEquals(0xff244012, tabTitle(1).getCurrentTextColor());
        assertEquals(0xff909090, tabTitle(0).getCurrentTextColor());
    }

    private void drag(float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        activity.pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten evenly spaced moves; with a width of 480, going from 470 to 160 moves 31 px per
            // step.
            float x = fromX + (toX - fromX) * i / 10;
            activity.pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, 100, 0));
        }
        // The UP comes 200 ms after the DOWN, once the last move has been sent at 100 ms.
        activity.pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, toX, 100, 0));
        animate();
    }

    @Test
    public void dragOnThePagerSelectsTheNextTabAndMovesTheIndicator() {
        int width = activity.pager.getWidth();
        PageIndicator indicator = ReflectionHelpers.getField(activity.pager, "indicator");
        // A leftward drag of about two thirds of the width must carry the pager on to page 1.
        drag(width - 10, width / 3);

        assertEquals(width, activity.pager.getScrollX());
        assertEquals(0xff244012, tabTitle(1).getCurrentTextColor());
        // The indicator's position field holds the scroll offset in pixels, so after the page
        // change it equals the width.
        assertEquals(width, (int) ReflectionHelpers.getField(indicator, "position"));

        // past the last page the drag is clamped; a short drag settles back
        drag(width - 10, 10);
        assertEquals(width, activity.pager.getScrollX());
        drag(10, width / 3);
        assertEquals(width, activity.pager.getScrollX());
    }
}
