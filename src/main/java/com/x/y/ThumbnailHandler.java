/*
 * For each message, finds the list row tagged with the bundle's "tag" int and, if the file at
 * "filePath" exists and loads as a thumbnail, sets that image as the row's icon. Any exception is
 * swallowed, for example from a missing "filePath" or a tagged view that is not a
 * DownloadItemView, so such a message is dropped silently.
 */
package com.x.y;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.x.y.util.ThumbnailLoader;

import java.io.File;

public class ThumbnailHandler extends Handler {
	final DownloadAdapter adapter;
	private DownloadItemView itemView;

	public ThumbnailHandler(DownloadAdapter adapter, DownloadItemView itemView) {
		this.adapter = adapter;
		this.itemView = itemView;
	}

	@Override
	public void handleMessage(Message msg) {
		Bundle bundle = msg.getData();
		// A missing "tag" key reads as 0, so the row tagged 0 would be targeted.
		int index = bundle.getInt("tag");

		try {
			// The row is looked up by tag when the message is handled. If no visible row carries
			// that tag the result is null, and the icon is left unchanged.
			DownloadItemView itemView = (DownloadItemView) adapter.listView
					.findViewWithTag(Integer.valueOf(index));
			String filePath = bundle.getString("filePath");

			File f = new File(filePath);

			if (f.exists()) {
				Drawable thumbnail = ThumbnailLoader.load(adapter.context,
						f.getAbsolutePath());

				if (thumbnail != null && itemView != null) {
					itemView.setIcon(thumbnail);
				}
			}

		} catch (Exception e) {
		}
	}
}
