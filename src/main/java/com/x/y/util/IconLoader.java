/*
 * Forwards to image.IconLoader, so icons come back from the same cache.
 */
package com.x.y.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class IconLoader {
	public static Drawable loadIcon(Context context, int id) {
		return com.x.y.image.IconLoader.getDrawable(context, id);
	}
}
