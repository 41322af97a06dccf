/*
 * Carries one task row between TaskDao and DownloadManager. Each field maps to a column, for
 * example totalSize to total_size and createTime to creattime.
 */
package com.download.task;

class TaskInfo {
	public String url;
	public String file;

	public int size; // 文件大小
	/**
	 * -1 by default. loadAll overwrites it with the stored value.
	 */
	public int totalSize = -1;// 总文件大小
	public int state; // 下载状态
	public String fileName;
	public String networkInfo;
	public int downloadMode;// 下载模式
	public String eTag;// 文件标识信息
	public long createTime;// 创建时间

	public TaskInfo() {
	}

	public String toString() {
		return "[" + url + " " + file + " " + state + " " + size + " "
				+ totalSize + "  " + fileName + "  " + networkInfo + " " + eTag
				+ " " + createTime + "]";
	}
}
