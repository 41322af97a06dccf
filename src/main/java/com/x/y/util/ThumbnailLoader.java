package com.x.y.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;

import com.x.y.DisplayUtils;
import com.x.y.image.IconLoader;

public class ThumbnailLoader {
	/**
	 * A row-icon-sized drawable of the picture at path, or null when the file is no picture.
	 */
	public static Drawable load(Context context, String path) {
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap == null) {
			return null;
		}
		int size = DisplayUtils.dp(context, 48);
		return IconLoader.toDrawable(context,
				ThumbnailUtils.extractThumbnail(bitmap, size, size));
	}
}
