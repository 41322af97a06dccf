/*
 * Creates the SQLite table that holds one row per download task, and rebuilds it empty on a
 * version change. The database file and the table are both named TaskDao.TABLE_NAME.
 */
package com.download.task;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class DownloadDbHelper extends SQLiteOpenHelper {

	DownloadDbHelper(Context context) {
		// Schema version 5. A higher number makes onUpgrade drop every stored task.
		super(context, TaskDao.TABLE_NAME, null, 5);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		long currentTime = System.currentTimeMillis();
		// The creattime default is fixed into the SQL when the table is created, so it is that
		// moment's time, not each row's insert time.
		db.execSQL("CREATE TABLE " + TaskDao.TABLE_NAME + " (" + "_id"
				+ " INTEGER PRIMARY KEY," + "url" + " TEXT," + "file" + " TEXT,"
				+ "size" + " INTEGER," + "total_size" + " INTEGER," + "state"
				+ " INTEGER," + "file_name" + " TEXT," + "network_info"
				+ " TEXT," + "download_mode" + " INTEGER, " + "eTag"
				+ " TEXT, " + "creattime" + " LONG DEFAULT "+ currentTime+");");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TaskDao.TABLE_NAME);
		onCreate(db);
	}
}
