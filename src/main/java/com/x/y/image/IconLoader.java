package com.x.y.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.x.y.util.DrawableLoader;

public class IconLoader {
	// The numbered icon, assets/icons/<id>.png
	public static Drawable getDrawable(Context context, int id) {
		return DrawableLoader.load(context, "icons/" + id + ".png", "");
	}

	public static Drawable toDrawable(Context context, Bitmap bitmap) {
		return new BitmapDrawable(context.getResources(), bitmap);
	}
}
