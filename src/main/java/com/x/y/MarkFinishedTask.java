/*
 * Runnable that finds the first adapter item whose appId and versionCode equal the given record's,
 * sets its state to 4 and refreshes the list. If nothing matches, nothing changes.
 */
package com.x.y;

import java.util.List;

class MarkFinishedTask implements Runnable {
	final AppRecord item;
	final DownloadAdapter adapter;

	MarkFinishedTask(DownloadAdapter adapter, AppRecord app) {
		this.adapter = adapter;
		item = app;
	}

	public void run() {
		for (final AppRecord app : (List<AppRecord>) adapter.items) {
			// Matching is by value, not identity, so a separate copy of the record still finds its
			// row.
			if (item.appId == app.appId
					&& item.versionCode == app.versionCode) {
				app.state = 4;
				adapter.notifyDataSetChanged();
				break;
			}
		}
	}
}
