/*
 * Creates the SQLite file downloads.db with the single table TB_DOWNLOADS, one row per download
 * keyed by CL_UUID.
 */
package com.cyledex.download.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database that DownloadDaoImpl reads and writes: the table TB_DOWNLOADS, keyed by CL_UUID.
 */
public class DownloadDbHelper extends SQLiteOpenHelper {

	public static final String DATABASE_NAME = "downloads.db";

	public DownloadDbHelper(Context context) {
		// Schema version 1; the null argument uses the default cursor factory.
		super(context, DATABASE_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The columns match the DownloadTask fields one for one; the boolean fields are kept in
		// INTEGER columns.
		db.execSQL("CREATE TABLE TB_DOWNLOADS (CL_UUID TEXT PRIMARY KEY, CL_URL TEXT, CL_TARGET_FOLDER TEXT,"
				+ " CL_TARGET_FILENAME TEXT, CL_MIME_TYPE TEXT, CL_FILE_NAME TEXT, CL_FILE_SIZE INTEGER,"
				+ " CL_CACHED_SIZE INTEGER, CL_STATUS INTEGER, CL_PROGRESS INTEGER, CL_ERROR_CODE INTEGER,"
				+ " CL_NEEDVERIFY INTEGER, CL_TOREPLACE INTEGER, CL_HTTPMETHOD INTEGER, CL_CONTENT TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
