/*
 * Helpers that turn density-independent sizes into pixels and build a press-highlight background.
 */
package com.x.y;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

public class DisplayUtils {

	/**
	 * Rounds to the nearest pixel: 11dip at density 1.5 is 16.5, plus 0.5, cast to 17.
	 */
	public static int dp(Context context, int dip) {
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int dipToPixels(Context context, int dip) {
		return dp(context, dip);
	}

	public static int getDensityDpi(Context context) {
		return context.getResources().getDisplayMetrics().densityDpi;
	}

	// Clear at rest, the given colour while pressed
	public static Drawable createBackground(Context context, int pressedColor) {
		StateListDrawable background = new StateListDrawable();
		background.addState(new int[] { android.R.attr.state_pressed },
				new ColorDrawable(pressedColor));
		// The empty state set matches every state, so it has to come after the pressed state,
		// which is tried first.
		background.addState(new int[0], new ColorDrawable(0));
		return background;
	}
}
