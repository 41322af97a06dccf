/*
 * Holds one download's url, target file, progress and stored fields, and is the single point
 * through which state and size change. start, pause and resume move the state between the numbered
 * values, while the worker drives it to running, finished or stopped through changeState and
 * changeSize. Each change is written back through DownloadManager.updateInDb first and then
 * reported to the listener. state and size are volatile because the worker thread writes them
 * while the UI thread reads them. Two tasks count as equal by url and file alone.
 */
package com.download.task;

import android.content.Context;

import java.io.File;

/**
 * One download: a url fetched into a file. States: 1 running, 2 paused, 3 waiting in the queue,
 * 4 finished, 5 stopped.
 */
public class DownloadTask {
	private final Context context;
	private final String url;
	private final File file;
	private volatile int state;
	private volatile int size;
	/**
	 * -1 until a response gives a length, and set back to -1 when a response carries none.
	 */
	private int totalSize = -1;
	private String fileName;
	private String networkInfo;
	private int downloadMode;
	private String eTag;
	private long createTime;
	/**
	 * Each task owns one worker for its whole life; the worker's dirty and released flags decide
	 * whether a queued run does anything.
	 */
	private final DownloadWorker worker = new DownloadWorker(this);
	private DownloadListener listener;

	// A stored row, as TaskDao loads it
	DownloadTask(Context context, TaskInfo info) {
		this.context = context;
		url = info.url;
		// A stored row may carry no file path, which leaves file null.
		file = info.file == null ? null : new File(info.file);
		state = info.state;
		size = info.size;
		totalSize = info.totalSize;
		fileName = info.fileName;
		networkInfo = info.networkInfo;
		downloadMode = info.downloadMode;
		eTag = info.eTag;
		createTime = info.createTime;
	}

	public DownloadTask(Context context, String url, File file) {
		this.context = context;
		this.url = url;
		this.file = file;
		fileName = file.getName();
		createTime = System.currentTimeMillis();
	}

	/**
	 * Stores the task and queues its worker. Only for a task that the manager does not hold yet.
	 */
	public void start() {
		// Set directly, not through changeState, so there is no listener call or database write
		// here; the worker runs a task only in state 3, and setDirty lets its next run go ahead.
		state = 3;
		worker.setDirty();
		DownloadManager.getInstance(context).add(this);
	}

	// A running or waiting task stops at the worker's next read; file and size are kept
	public void pause() {
		if (state == 1 || state == 3) {
			changeState(2);
		}
	}

	// A paused or stopped task is queued again and goes on from its saved size
	public void resume() {
		if (state == 2 || state == 5) {
			changeState(3);
			DownloadManager.getInstance(context).markDirty(this);
		}
	}

	/**
	 * The row is written before the listener hears of it, and both happen on the calling thread,
	 * which is often the worker thread.
	 */
	void changeState(int state) {
		this.state = state;
		DownloadManager.getInstance(context).updateInDb(this);
		if (listener != null) {
			listener.onProgress(this, state);
		}
	}

	void changeSize(int size) {
		this.size = size;
		DownloadManager.getInstance(context).updateInDb(this);
		if (listener != null) {
			// The long cast picks the size overload; without it the int overload would be called
			// and would read the size as a state.
			listener.onProgress(this, (long) size);
		}
	}

	public void setDownloadListener(DownloadListener listener) {
		this.listener = listener;
	}

	public String getUrl() {
		return url;
	}

	public File getFile() {
		return file;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getSize() {
		return size;
	}

	public int getTotalSize() {
		return totalSize;
	}

	void setTotalSize(int totalSize) {
		this.totalSize = totalSize;
	}

	public String getFileName() {
		return fileName;
	}

	public String getNetworkInfo() {
		return networkInfo;
	}

	public int getDownloadMode() {
		return downloadMode;
	}

	public String getETag() {
		return eTag;
	}

	void setETag(String eTag) {
		this.eTag = eTag;
	}

	public long getCreateTime() {
		return createTime;
	}

	public DownloadWorker getWorker() {
		return worker;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof DownloadTask)) {
			return false;
		}
		DownloadTask t = (DownloadTask) o;
		// A repeated url saved to the same file is therefore the same download.
		return equal(url, t.url) && equal(file, t.file);
	}

	private static boolean equal(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	@Override
	public int hashCode() {
		return (url == null ? 0 : url.hashCode()) * 31
				+ (file == null ? 0 : file.hashCode());
	}

	public String toString() {
		return "[" + url + " " + file + " " + state + " " + size + "/"
				+ totalSize + " " + eTag + "]";
	}
}
