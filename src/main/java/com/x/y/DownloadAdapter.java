/*
 * Keeps one AppRecord per task in insertion order and binds each one to a DownloadItemView,
 * drawing from the record's copied state and size. Tasks report on the worker thread through the
 * two onProgress overloads. Those only post runnables to a main-looper handler, so all view work
 * happens on the UI thread. A finished row also sends its file path to ThumbnailHandler, together
 * with the row position.
 */
package com.x.y;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.download.task.DownloadListener;
import com.download.task.DownloadTask;
import com.x.y.util.IconLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The download list: one DownloadItemView per AppRecord. It listens to its tasks and redraws the
 * rows on the main thread.
 */
public class DownloadAdapter extends BaseAdapter implements DownloadListener {
	final List items = new ArrayList();
	final ListView listView;
	final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final ThumbnailHandler thumbnailHandler;

	public DownloadAdapter(Context context, ListView listView, List tasks) {
		this.context = context;
		this.listView = listView;
		thumbnailHandler = new ThumbnailHandler(this, null);
		for (Object task : tasks) {
			add((DownloadTask) task);
		}
	}

	public void add(DownloadTask task) {
		AppRecord record = new AppRecord();
		// The record's index at insertion time: the third task added gets 2.
		record.appId = items.size();
		record.task = task;
		record.state = task.getState();
		record.size = task.getSize();
		items.add(record);
		// A task holds one listener, so this replaces any listener it had before.
		task.setDownloadListener(this);
		notifyDataSetChanged();
	}

	/**
	 * Copies the live state and size from each record's task; it does not call
	 * notifyDataSetChanged itself.
	 */
	public void updateItems(List list) {
		for (Object o : list) {
			AppRecord record = (AppRecord) o;
			record.state = record.task.getState();
			record.size = record.task.getSize();
		}
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		DownloadItemView view = convertView == null ? new DownloadItemView(
				context) : (DownloadItemView) convertView;
		final AppRecord record = (AppRecord) items.get(position);
		final DownloadTask task = record.task;
		// Holds the same position that goes into the thumbnail message below.
		view.setTag(Integer.valueOf(position));
		view.setTitle(task.getFileName());
		// Bytes to kilobytes, rounded up: 1025 bytes show as 2, and 0 stays 0.
		view.setSizeText((record.size + 1023) / 1024);
		view.setUrl(task.getUrl());
		// Whole days since the task was created, truncated: 36 hours gives 1.
		view.setTimeText((int) ((System.currentTimeMillis() - task
				.getCreateTime()) / (3600L * 1000 * 24)));
		view.setIcon(IconLoader.loadIcon(context, 16));
		// The row follows record.state, not the task's live state, so it changes only after a
		// posted update has refreshed the record.
		switch (record.state) {
		case 1:
			view.showResumed();
			break;
		case 2:
			view.showPaused();
			break;
		case 4:
			view.showFinished();
			Message msg = thumbnailHandler.obtainMessage();
			Bundle data = new Bundle();
			data.putInt("tag", position);
			data.putString("filePath", task.getFile().getPath());
			msg.setData(data);
			thumbnailHandler.sendMessage(msg);
			break;
		default:
			view.resetAction();
		}
		view.setActionListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Reads the live state at click time: a running task pauses, and any other is
				// asked to resume, which acts only on paused or stopped tasks.
				if (task.getState() == 1) {
					task.pause();
				} else {
					task.resume();
				}
			}
		});
		return view;
	}

	/**
	 * Called on the worker thread for every chunk; it only posts a full refresh.
	 */
	public void onProgress(DownloadTask t, long size) {
		handler.post(new ListRefresher(this));
	}

	public void onProgress(DownloadTask t, int status) {
		AppRecord record = find(t);
		if (record == null) {
			return;
		}
		// States 3 and 5 fall to the default case and only refresh the list.
		switch (status) {
		case 1:
			handler.post(new MarkStartedTask(this, record));
			break;
		case 2:
			handler.post(new MarkPausedTask(this, record));
			break;
		case 4:
			handler.post(new MarkFinishedTask(this, record));
			break;
		default:
			handler.post(new ListRefresher(this));
		}
	}

	private AppRecord find(DownloadTask t) {
		// By index: the worker thread may call while a row is added
		for (int i = 0; i < items.size(); i++) {
			AppRecord record = (AppRecord) items.get(i);
			if (record.task == t) {
				return record;
			}
		}
		return null;
	}
}
