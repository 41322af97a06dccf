/*
 * Runs one task's transfer on whichever thread calls run: it claims a task waiting in state 3,
 * asks for the bytes past the saved size, and writes the body into the file while reporting each
 * chunk. A pause or release is noticed between reads through running(), and the final state is set
 * only if neither happened.
 */
package com.download.task;

import com.x.y.util.AppLogger;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches its task's url into the task's file. It runs only when flagged dirty, and never again
 * once released.
 */
public class DownloadWorker implements Runnable {
	private final DownloadTask task;
	private volatile boolean dirty;
	private volatile boolean released;

	DownloadWorker(DownloadTask task) {
		this.task = task;
	}

	public void setDirty() {
		dirty = true;
	}

	public void release() {
		released = true;
	}

	private boolean running() {
		return !released && task.getState() == 1;
	}

	public void run() {
		// A stale or repeated queue entry returns here; clearing dirty before starting means one
		// setDirty buys exactly one run.
		if (!dirty || released || task.getState() != 3) {
			return;
		}
		dirty = false;
		task.changeState(1);
		HttpURLConnection conn = null;
		try {
			// A saved size counts only while the file still exists; a deleted file starts again
			// from 0.
			int from = task.getFile().exists() ? task.getSize() : 0;
			conn = (HttpURLConnection) new URL(task.getUrl()).openConnection();
			if (from > 0) {
				conn.setRequestProperty("Range", "bytes=" + from + "-");
				if (task.getETag() != null) {
					conn.setRequestProperty("If-Range", task.getETag());
				}
			}
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
				throw new IOException("HTTP " + code + " for " + task.getUrl());
			}
			// Anything but 206 is the whole file, so it starts over
			int size = code == HttpURLConnection.HTTP_PARTIAL ? from : 0;
			int length = conn.getContentLength();
			// A resume at 50000 answered 206 with 50000 bytes gives a total of 100000; no length
			// gives -1.
			task.setTotalSize(length < 0 ? -1 : size + length);
			task.setETag(conn.getHeaderField("ETag"));
			task.changeSize(size);

			InputStream in = conn.getInputStream();
			RandomAccessFile out = new RandomAccessFile(task.getFile(), "rw");
			try {
				// Whatever lies past the saved size was never counted, so it goes
				out.setLength(size);
				out.seek(size);
				byte[] buffer = new byte[8192];
				int n;
				// running() is checked before every read, so a pause takes effect once the read in
				// progress ends.
				while (running() && (n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					size += n;
					task.changeSize(size);
				}
			} finally {
				out.close();
				in.close();
			}
			// A paused or released task keeps its state; only a transfer that read to the end
			// while still running becomes finished.
			if (running()) {
				task.changeState(4);
			}
		} catch (IOException e) {
			AppLogger.log(e.toString());
			if (running()) {
				task.changeState(5);
			}
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
