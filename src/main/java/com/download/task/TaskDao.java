/*
 * Reads and writes download task rows through DownloadDbHelper, moving values between TaskInfo
 * fields and table columns. A row is identified by its url and file pair, and a null url is
 * matched with "is null". Each method opens the database and closes it before returning. insert
 * and update are synchronized on the DAO, while loadAll and delete are not.
 */
package com.download.task;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.x.y.Strings;

import java.util.ArrayList;
import java.util.List;

public class TaskDao {
	/**
	 * Also used by DownloadDbHelper as the database file name.
	 */
	static final String TABLE_NAME = Strings.DOWNLOAD_TABLE;
	private DownloadDbHelper helper;

	public TaskDao(Context context) {
		helper = new DownloadDbHelper(context);

	}

	/**
	 * Returns one TaskInfo per row in query order, with no filter, so an empty table gives an
	 * empty list. size and total_size are read with getInt to match TaskInfo's int fields.
	 */
	public List loadAll() {
		List list = new ArrayList();
		SQLiteDatabase db = helper.getReadableDatabase();

		Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null,
				null);
		while (cursor.moveToNext()) {
			TaskInfo record = new TaskInfo();
			record.url = cursor.getString(cursor.getColumnIndex("url"));
			record.file = cursor.getString(cursor.getColumnIndex("file"));
			record.size = cursor.getInt(cursor.getColumnIndex("size"));
			record.totalSize = cursor.getInt(cursor
					.getColumnIndex("total_size"));
			record.state = cursor.getInt(cursor.getColumnIndex("state"));
			record.fileName = cursor.getString(cursor
					.getColumnIndex("file_name"));
			record.networkInfo = cursor.getString(cursor
					.getColumnIndex("network_info"));
			record.downloadMode = cursor.getInt(cursor
					.getColumnIndex("download_mode"));
			record.eTag = cursor.getString(cursor.getColumnIndex("eTag"));
			record.createTime = cursor.getLong(cursor
					.getColumnIndex("creattime"));
			list.add(record);
		}
		// The cursor is closed before its database.
		cursor.close();
		db.close();
		return list;
	}

	/**
	 * Every field is written, creattime included, so the column default never applies on this
	 * path. _id is left for SQLite to assign.
	 */
	public synchronized void insert(TaskInfo record) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("url", record.url);
		values.put("file", record.file);
		values.put("size", record.size);
		values.put("total_size", record.totalSize);
		values.put("state", record.state);
		values.put("file_name", record.fileName);
		values.put("network_info", record.networkInfo);
		values.put("download_mode", record.downloadMode);
		values.put("eTag", record.eTag);
		values.put("creattime", record.createTime);
		db.insert(TABLE_NAME, null, values);
		db.close();
	}

	public void delete(TaskInfo r) {
		SQLiteDatabase db = helper.getWritableDatabase();
		// A null url is matched with "is null": a null bind argument is refused or matches no row.
		String whereClause = r.url == null ? "url is null and file = ? " : "url = ? and file = ? ";

		String[] whereArgs = r.url == null ? new String[] { r.file } : new String[] { r.url, r.file };

		// Removes every row with this url and file, so duplicate rows from repeated inserts go
		// together.
		db.delete(TABLE_NAME, whereClause, whereArgs);

		db.close();
	}

	/**
	 * Overwrites all columns of every row matching url and file, writing url and file back with
	 * the same values.
	 */
	public synchronized void update(TaskInfo record) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues values = new ContentValues();

		values.put("url", record.url);
		values.put("file", record.file);
		values.put("size", record.size);
		values.put("total_size", record.totalSize);
		values.put("state", record.state);
		values.put("file_name", record.fileName);
		values.put("network_info", record.networkInfo);
		values.put("download_mode", record.downloadMode);
		values.put("eTag", record.eTag);
		values.put("creattime", record.createTime);

		// Same key rule as delete: url plus file, with "is null" for a null url.
		String whereClause = record.url == null ? "url is null and file = ?" : "url = ? and file = ?";
		String[] whereArgs = record.url == null ? new String[] { record.file }
				: new String[] { record.url, record.file };

		db.update(TABLE_NAME, values, whereClause, whereArgs);
		db.close();

	}
}
