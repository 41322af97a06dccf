/*
 * Robolectric checks of DownloadItemView formatting and of the icon, star and check assets a row
 * loads. Private views are reached with ReflectionHelpers by field name, so renaming checkView or
 * stars breaks these tests.
 */
package com.x.y;

import static org.junit.Assert.*;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.x.y.util.DrawableLoader;
import com.x.y.util.IconLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadItemViewTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final DownloadItemView view = new DownloadItemView(context);

    /**
     * Text index 1 of the view is expected to be the size label.
     */
    private String sizeText(int kb) {
        view.setSizeText(kb);
        return TestSupport.texts(view).get(1);
    }

    @Test
    public void sizeIsCutToTwoDecimalsAboveOneMegabyte() {
        assertEquals("1024K", sizeText(1024));
        // 1536K is 1.5M, shown without a trailing zero; 2000K is 1.953125M, shown as 1.95.
        assertEquals("1.5M", sizeText(1536));
        assertEquals("1.95M", sizeText(2000));
    }

    @Test
    public void blankCheckHidesTheMark() {
        ImageView check = ReflectionHelpers.getField(view, "checkView");
        view.setCheck("check.png");
        assertEquals(View.VISIBLE, check.getVisibility());
        assertNotNull(check.getDrawable());
        // Whitespace alone counts as blank and hides the mark.
        view.setCheck("  ");
        assertEquals(View.GONE, check.getVisibility());
    }

    @Test
    public void setStarsRatesOnlyTheFirstStars() {
        view.setStars(2);
        List<ImageView> stars = ReflectionHelpers.getField(view, "stars");
        // With 2 stars, the first two share one drawable, the third differs, and the rest share
        // the other one, as cached drawables are the same instance.
        assertSame(stars.get(0).getDrawable(), stars.get(1).getDrawable());
        assertNotSame(stars.get(1).getDrawable(), stars.get(2).getDrawable());
        assertSame(stars.get(2).getDrawable(), stars.get(4).getDrawable());
    }

    @Test
    public void everyPictureOfARowLoads() {
        for (int id : new int[] {16, 44, 45, 46, 47, 50}) assertNotNull("icon " + id, IconLoader.loadIcon(context, id));
        assertNotNull(DrawableLoader.load(context, Strings.STAR_DEFAULT_IMAGE, ""));
        assertNotNull(DrawableLoader.load(context, Strings.STAR_RATED_IMAGE, ""));
        // A non-empty key returns the very same cached instance on the second call.
        assertSame(DrawableLoader.load(context, "check.png", "check.png"), DrawableLoader.load(context, "check.png", "check.png"));
        assertNull(DrawableLoader.load(context, "none.png", ""));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void dpFollowsTheDensity() {
        // xhdpi has a density of 2, so 10dip is 20.5 before the cast, which gives 20.
        assertEquals(20, DisplayUtils.dp(context, 10));
        assertEquals(20, DisplayUtils.dipToPixels(context, 10));
        assertEquals(320, DisplayUtils.getDensityDpi(context));
    }
}
