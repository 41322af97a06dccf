/*
 * Runnable that re-applies the adapter's current items through updateItems and then notifies the
 * list that its data changed.
 */
package com.x.y;

// 刷新列表
class ListRefresher implements Runnable {
	final DownloadAdapter adapter;

	ListRefresher(DownloadAdapter adapter) {
		this.adapter = adapter;
	}

	public void run() {
		adapter.updateItems(adapter.items);
		adapter.notifyDataSetChanged();
	}
}
