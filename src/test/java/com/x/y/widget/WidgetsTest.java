/*
 * Tests the custom widgets on their own, inside a plain Activity: how TabLayout scrolls to a tab,
 * how wide PageIndicator measures and when it fades out, and how far ImageGallery moves on a
 * fling. Main-looper time is run by idle, fade and pump; pump advances the clock one task at a
 * time because the gallery keeps posting work.
 */
package com.x.y.widget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.x.y.TabListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own Activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void scrollToTabCentresTheTabWithinTheStrip() {
        ArrayList<String> titles = new ArrayList<>();
        for (int i = 0; i < 8; i++) titles.add("T" + i);
        TabListener listener = index -> { };
        // mdpi: tabs are 80 px on a 320 px screen, so the strip is 640 px and scrolls 0..320
        TabLayout tabs = new TabLayout(activity, listener, titles, 0);
        // Tab 4's centre is at 4*80+40 = 360; taking half the 320 px screen off gives a scroll of
        // 200.
        tabs.scrollToTab(4);
        assertEquals(4 * 80 + 40 - 160, tabs.getScrollX());
        tabs.scrollToTab(7);
        // Tab 7 would need 7*80+40-160 = 440, so the scroll is capped at the 320 maximum.
        assertEquals(320, tabs.getScrollX());
        tabs.scrollToTab(0);
        // Tab 0 would need 40-160 = -120, so the scroll stops at 0.
        assertEquals(0, tabs.getScrollX());
    }

    @Test
    public void indicatorIsAsWideAsItsDots() {
        PageIndicator indicator = new PageIndicator(activity);
        indicator.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // With no source the expected width is 3*8 + 2*4 + 1 = 33.
        assertEquals(3 * 8 + 2 * 4 + 1, indicator.getMeasuredWidth());
        indicator.measure(View.MeasureSpec.makeMeasureSpec(20, View.MeasureSpec.AT_MOST), View.MeasureSpec.UNSPECIFIED);
        // An AT_MOST spec of 20 caps the measured width at 20.
        assertEquals(20, indicator.getMeasuredWidth());

        PagedView pager = new PagedView(activity);
        pager.addView(new View(activity));
        pager.addView(new View(activity));
        PageIndicator bound = new PageIndicator(activity);
        bound.setSource(pager);
        bound.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // Bound to a pager with two children, the width becomes 2*8 + 4 + 1 = 21, so the dot count
        // follows the pager's page count.
        assertEquals(2 * 8 + 4 + 1, bound.getMeasuredWidth());
    }

    @Test
    public void indicatorFadesOutOnlyWithADuration() throws Exception {
        PagedView pager = new PagedView(activity);
        PageIndicator indicator = new PageIndicator(activity);
        LinearLayout root = new LinearLayout(activity);
        root.addView(indicator);
        activity.setContentView(root);
        indicator.setSource(pager);
        fade(root);
        // With durationMs at its default the indicator is still visible after 40 rounds of
        // drawing.
        assertEquals(View.VISIBLE, indicator.getVisibility());

        // A duration of 5 ms followed by a position change is what lets the fade hide the
        // indicator with GONE.
        indicator.durationMs = 5;
        indicator.setPosition(0, 0, 0, 2);
        fade(root);
        assertEquals(View.GONE, indicator.getVisibility());
    }

    private void fade(View root) throws InterruptedException {
        // Each round sleeps in real time and also idles the looper, so a fade timed by either
        // clock can run out, and draws the root so code run during draw takes part.
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 40; i++) {
            Thread.sleep(5);
            idle(50);
            root.draw(new Canvas(bitmap));
        }
    }

    // Gallery's fling posts itself again at once: a plain idle would never end
    private void pump() {
        // 300 single tasks, with the clock moved 10 ms before each, run three seconds of time
        // while still ending.
        for (int i = 0; i < 300; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    @Test
    public void flingMovesOneItem() {
        ImageGallery gallery = new ImageGallery(activity, 50);
        activity.setContentView(gallery);
        List<Bitmap> items = new ArrayList<>();
        for (int i = 0; i < 4; i++) items.add(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        gallery.setItems(items);
        // Pumping once first lets the gallery lay out and settle on item 0 before the flings.
        pump();

        long t = SystemClock.uptimeMillis();
        MotionEvent right = MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 300, 50, 0);
        MotionEvent left = MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 50, 0);
        // A leftward fling at -5000 px/s from x 300 to 100 must move the selection by one item
        // only, from 0 to 1.
        gallery.onFling(right, left, -5000, 0);
        pump();
        assertEquals(1, gallery.getSelectedItemPosition());
        // The opposite fling brings the selection back to 0.
        gallery.onFling(left, right, 5000, 0);
        pump();
        assertEquals(0, gallery.getSelectedItemPosition());
    }
}
