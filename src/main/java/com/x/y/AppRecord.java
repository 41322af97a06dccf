/*
 * A plain holder; state and size are copies that can lag the task.
 */
package com.x.y;

import com.download.task.DownloadTask;

/**
 * One row of the download list: its task, and the state and size the row shows.
 */
class AppRecord {
	int appId;
	int versionCode;
	int state;
	int size;
	DownloadTask task;
}
