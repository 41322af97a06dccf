/*
 * Loads asset images as drawables, with an optional static cache keyed by the caller's key.
 */
package com.x.y.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class DrawableLoader {
	/**
	 * Static, so entries live as long as the process and are shared by every context.
	 */
	private static final HashMap cache = new HashMap();

	/**
	 * Reads a picture from the assets. A non-empty cacheKey keeps it for the next call with that
	 * key. A missing asset gives null.
	 */
	public static Drawable load(Context context, String image, String cacheKey) {
		boolean cached = cacheKey != null && !"".equals(cacheKey);
		if (cached && cache.containsKey(cacheKey)) {
			return (Drawable) cache.get(cacheKey);
		}
		Drawable drawable = null;
		try {
			InputStream in = context.getAssets().open(image);
			drawable = Drawable.createFromStream(in, image);
			in.close();
		} catch (IOException e) {
			AppLogger.log("no asset " + image);
		}
		// A failed load is never stored, so a missing asset is tried again on the next call.
		if (cached && drawable != null) {
			cache.put(cacheKey, drawable);
		}
		return drawable;
	}
}
