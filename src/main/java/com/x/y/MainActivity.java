/*
 * Builds the screen in code: a TabLayout over a PagedView that holds the download ListView and an
 * ImageGallery, with a PageIndicator below. Tabs and pages stay in step through onTabSelected,
 * which snaps the pager, and onPageSelected, which selects the tab. Every adapter change reruns
 * updateGallery, which keeps one gallery slot per download row and puts in a decoded picture once
 * a row is finished. Each incoming intent, the first one or a new one, is checked for an http(s)
 * url and turned into a new or resumed download.
 */
package com.x.y;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.download.task.DownloadManager;
import com.download.task.DownloadTask;
import com.x.y.util.DrawableLoader;
import com.x.y.widget.ImageGallery;
import com.x.y.widget.PageIndicator;
import com.x.y.widget.PagedView;
import com.x.y.widget.PagedViewListener;
import com.x.y.widget.TabLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The main screen: tabs on top, the download list and the gallery as pages, and the page
 * indicator. Opened with an http(s) url, it downloads that url into the files dir.
 */
public class MainActivity extends Activity implements TabListener, PagedViewListener {
	private DownloadManager manager;
	DownloadAdapter adapter;
	TabLayout tabs;
	PagedView pager;
	ImageGallery gallery;
	private Bitmap defaultBitmap;
	/**
	 * Grows in step with the adapter's rows and never shrinks; slot i belongs to row i.
	 */
	private final List thumbs = new ArrayList();
	// Items whose finished file was read once already, picture or not
	private final Set decoded = new HashSet();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		manager = DownloadManager.getInstance(this);

		ArrayList titles = new ArrayList();
		titles.add("Downloads");
		titles.add("Gallery");
		tabs = new TabLayout(this, this, titles, 0);

		ListView listView = new ListView(this);
		// Rows are built from the tasks the manager already holds.
		adapter = new DownloadAdapter(this, listView, manager.getTasks());
		listView.setAdapter(adapter);

		gallery = new ImageGallery(this, DisplayUtils.dp(this, 120));
		gallery.setBitmaps(loadAsset("marker_inactive.png"),
				loadAsset("marker_active.png"));
		defaultBitmap = loadAsset("icons/16.png");
		gallery.setItems(thumbs);
		// Runs on every notifyDataSetChanged, which add calls, so a new download gets a gallery
		// slot at once.
		adapter.registerDataSetObserver(new DataSetObserver() {
			public void onChanged() {
				updateGallery();
			}
		});
		updateGallery();

		pager = new PagedView(this);
		pager.addView(listView);
		pager.addView(gallery);
		PageIndicator indicator = new PageIndicator(this);
		pager.setListener(this);
		pager.setIndicator(indicator);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(0xffffffff);
		root.addView(tabs, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// A height of 0 with weight 1 gives the pager all the height the tabs and indicator leave.
		root.addView(pager, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		params.topMargin = params.bottomMargin = DisplayUtils.dp(this, 6);
		root.addView(indicator, params);
		setContentView(root);

		// Handled only after the views exist, because download may add a row to the adapter.
		download(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		download(intent);
	}

	// A url already in the list is resumed, any other is a new download
	private void download(Intent intent) {
		Uri uri = intent.getData();
		if (uri == null
				|| !("http".equals(uri.getScheme()) || "https".equals(uri.getScheme()))) {
			return;
		}
		String name = uri.getLastPathSegment() == null ? uri.getHost() : uri
				.getLastPathSegment();
		DownloadTask task = new DownloadTask(this, uri.toString(), new File(
				getFilesDir(), name));
		// Matching is by url and file, so the same url saved under another name would be a new
		// task.
		DownloadTask known = manager.find(task);
		if (known != null) {
			known.resume();
		} else {
			// The row is added first, so the task's listener is already set when the worker
			// reports state 1.
			adapter.add(task);
			task.start();
		}
	}

	// One gallery item per download: the default icon until its picture is finished
	private void updateGallery() {
		boolean added = false;
		for (int i = 0; i < adapter.items.size(); i++) {
			AppRecord record = (AppRecord) adapter.items.get(i);
			// Appends only when i reaches the end, so existing slots keep any picture already set.
			if (i == thumbs.size()) {
				thumbs.add(defaultBitmap);
				added = true;
			}
			// Set.add succeeds once per index, and that gates the decode; a null result leaves the
			// default bitmap in the slot.
			if (record.state == 4 && decoded.add(Integer.valueOf(i))) {
				Bitmap picture = BitmapFactory.decodeFile(record.task.getFile()
						.getPath());
				if (picture != null) {
					gallery.setBitmapAt(picture, i);
				}
			}
		}
		// The whole list is handed over again only when slots were added; a single picture goes in
		// through setBitmapAt.
		if (added) {
			gallery.setItems(thumbs);
		}
	}

	private Bitmap loadAsset(String name) {
		// With an empty key, DrawableLoader reads the asset anew and keeps no copy.
		return ((BitmapDrawable) DrawableLoader.load(this, name, "")).getBitmap();
	}

	public void onTabSelected(int index) {
		// snapToPage reports back through onPageSelected, so the tab is selected the same way it
		// is after a swipe.
		pager.snapToPage(index);
	}

	public void onPageSelected(int page) {
		tabs.selectTab(page);
	}

	public void onPageViewChanged(View view, int visibility_state) {
	}

	public void onPageScrolled(int page, int offset) {
	}
}
