/*
 * Reads numbered icons from the assets through DrawableLoader and wraps bitmaps as drawables.
 */
package com.x.y.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.x.y.util.DrawableLoader;

public class IconLoader {
	// The numbered icon, assets/icons/<id>.png, read once: rows bind their icons on every refresh
	public static Drawable getDrawable(Context context, int id) {
		String name = "icons/" + id + ".png";
		return DrawableLoader.load(context, name, name);
	}

	/**
	 * Passing the resources gives the drawable the screen density, so it scales the same way other
	 * app drawables do.
	 */
	public static Drawable toDrawable(Context context, Bitmap bitmap) {
		return new BitmapDrawable(context.getResources(), bitmap);
	}
}
