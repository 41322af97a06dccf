/*
 * Decodes a picture file and crops it into a square thumbnail of 48dp, caching the result per file
 * version.
 */
package com.x.y.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;

import com.x.y.DisplayUtils;
import com.x.y.image.IconLoader;

import java.io.File;
import java.util.HashMap;

public class ThumbnailLoader {
	// A row is bound again on every progress tick: each picture is decoded once per version
	private static final HashMap cache = new HashMap();

	/**
	 * A row-icon-sized drawable of the picture at path, or null when the file is no picture.
	 */
	public static Drawable load(Context context, String path) {
		// The modification time in the key makes a rewritten file miss the cache; a missing file
		// has time 0, as in /f/a.png@0.
		String key = path + "@" + new File(path).lastModified();
		if (cache.containsKey(key)) {
			return (Drawable) cache.get(key);
		}
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		Drawable thumbnail = null;
		if (bitmap != null) {
			int size = DisplayUtils.dp(context, 48);
			thumbnail = IconLoader.toDrawable(context,
					ThumbnailUtils.extractThumbnail(bitmap, size, size));
		}
		// null is stored too, so a file that is no picture is not decoded again until it changes.
		cache.put(key, thumbnail);
		return thumbnail;
	}
}
