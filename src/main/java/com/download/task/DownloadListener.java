/*
 * Callback for task progress, reported either as a long size or as an int status.
 */
package com.download.task;

public interface DownloadListener {
	public void onProgress(DownloadTask t, long size);
	public void onProgress(DownloadTask t, int status);
}
