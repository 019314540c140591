/*
 * Stores DownloadTask records in the SQLite table TB_DOWNLOADS, keyed by the CL_UUID column,
 * through the SQLiteOpenHelper given at construction. Reads copy each row's columns onto a new
 * task through its setters. Writes build ContentValues from the task's getters, storing the two
 * boolean flags as 1 or 0 and turning them back into booleans on read. Database work sits inside
 * try blocks that log any exception and return a fallback of null, -1 or 0. Cursors are closed in
 * finally blocks, so an exception while reading still releases them.
 */
package com.cyledex.download.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import com.cyledex.download.model.DownloadTask;
import com.cyledex.download.service.dao.DownloadDao;

public class DownloadDaoImpl implements DownloadDao {
	
	/**
	 * Each catch block logs here under a short label for the failing operation.
	 */
	private Logger log;
	
	/**
	 * Each method asks this helper for a database per call instead of keeping one open.
	 */
	public SQLiteOpenHelper dbHelper;
	
	public DownloadDaoImpl(SQLiteOpenHelper dbHelper) {
		log = Logger.getLogger("DownloadServiceDaoImpl");
		this.dbHelper = dbHelper;
	}

	@Override
	public DownloadTask queryByKey(Object key) {
		
		DownloadTask task = null;
		Cursor cursor = null;

		try {

			SQLiteDatabase db = dbHelper.getReadableDatabase();
			String sql = "select * from "+"TB_DOWNLOADS"+" where "+"CL_UUID"+"=?";
			// The key is bound as a parameter after toString. A null key throws inside the try, is
			// logged, and the method returns null.
			cursor = db.rawQuery(sql, new String[] {key.toString()});

			// Only the first matching row is read. With no match the task stays null, so callers
			// must handle a null result.
			if (cursor != null && cursor.moveToFirst()) {
				task = new DownloadTask(
						cursor.getString(cursor.getColumnIndex("CL_URL")));
				task.setUuid(cursor.getString(cursor.getColumnIndex("CL_UUID")));
				task.setTargetFolder(cursor.getString(cursor
						.getColumnIndex("CL_TARGET_FOLDER")));
				task.setTargetFileName(cursor.getString(cursor
						.getColumnIndex("CL_TARGET_FILENAME")));
				task.setMimeType(cursor.getString(cursor.getColumnIndex("CL_MIME_TYPE")));
				task.setFileName(cursor.getString(cursor.getColumnIndex("CL_FILE_NAME")));
				task.setFileSize(Long.valueOf(cursor.getLong(cursor
						.getColumnIndex("CL_FILE_SIZE"))));
				task.setCachedSize(cursor.getLong(cursor.getColumnIndex("CL_CACHED_SIZE")));
				task.setStatus(cursor.getInt(cursor.getColumnIndex("CL_STATUS")));
				task.setProgress(cursor.getInt(cursor.getColumnIndex("CL_PROGRESS")));
				task.setErrorCode(cursor.getInt(cursor.getColumnIndex("CL_ERROR_CODE")));
				// Any nonzero stored value reads as true, so 1 or 2 both give true and only 0
				// gives false.
				task.setNeedVerify(cursor.getInt(cursor.getColumnIndex("CL_NEEDVERIFY")) == 0 ? false
						: true);
				task.setToReplace(cursor.getInt(cursor.getColumnIndex("CL_TOREPLACE")) == 0 ? false
						: true);
				task.setHttpMethod(cursor.getInt(cursor.getColumnIndex("CL_HTTPMETHOD")));
				task.setContent(cursor.getString(cursor.getColumnIndex("CL_CONTENT")));
				
			}
		} catch (Exception e) {
			log.error("findByKey",e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return task;
	}

	@Override
	public long insertTask(DownloadTask task) {
		// -1 is also what SQLiteDatabase.insert returns on failure, so callers see the same value
		// whether the insert failed or an exception was caught.
		long result = -1;
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			//得到一个可写的数据库
			ContentValues values = new ContentValues();
			//有值存入该map中
			values.put("CL_URL", task.getUrl());
			// The UUID is the value that every later lookup, update and delete matches on.
			values.put("CL_UUID", task.getUuid());
			values.put("CL_TARGET_FOLDER", task.getTargetFolder());
			values.put("CL_TARGET_FILENAME", task.getTargetFileName());
			values.put("CL_MIME_TYPE", task.getMimeType());
			values.put("CL_FILE_NAME", task.getFileName());
			values.put("CL_FILE_SIZE", task.getFileSize());
			values.put("CL_CACHED_SIZE", task.getCachedSize());
			values.put("CL_STATUS", task.getStatus());
			values.put("CL_PROGRESS", task.getProgress());
			values.put("CL_ERROR_CODE", task.getErrorCode());
			values.put("CL_NEEDVERIFY", task.isNeedVerify() ? 1 : 0);
			values.put("CL_TOREPLACE", task.isToReplace() ? 1 : 0);
			values.put("CL_HTTPMETHOD", task.getHttpMethod());
			values.put("CL_CONTENT", task.getContent());

			//第一个参数表库名
			//第二个参数是SQl不允许一个空列，若ContentValues是空值，那么这列将被明确标记为NULL值
			//第三个参数就是一个包含数据的ContentValues对象
			//返回创建数据的ID值
			result = db.insert("TB_DOWNLOADS", null, values);

		} catch (Exception e) {
			log.error("insert",e);
		}

		return result;
	}

	@Override
	public long updateTask(DownloadTask task) {

		// On success this holds the number of rows updated, which is 0 when no row has the task's
		// UUID.
		long result = -1;
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();

			// CL_UUID is left out of the values because it is the match condition below, so an
			// update never changes a task's key.
			values.put("CL_URL", task.getUrl());
			values.put("CL_TARGET_FOLDER", task.getTargetFolder());
			values.put("CL_TARGET_FILENAME", task.getTargetFileName());
			values.put("CL_MIME_TYPE", task.getMimeType());
			values.put("CL_FILE_NAME", task.getFileName());
			values.put("CL_FILE_SIZE", task.getFileSize());
			values.put("CL_CACHED_SIZE", task.getCachedSize());
			values.put("CL_STATUS", task.getStatus());
			values.put("CL_PROGRESS", task.getProgress());
			values.put("CL_ERROR_CODE", task.getErrorCode());
			values.put("CL_NEEDVERIFY", task.isNeedVerify() ? 1 : 0);
			values.put("CL_TOREPLACE", task.isToReplace() ? 1 : 0);
			values.put("CL_HTTPMETHOD", task.getHttpMethod());
			values.put("CL_CONTENT", task.getContent());

			/*第一个参数：更新的表的名字
			第二 个参数：表示想要更新的值
			第三个参数：要更新的约束条件
			*/
			result = db.update("TB_DOWNLOADS", values, "CL_UUID = ?",new String[] { task.getUuid() });

		} catch (Exception e) {

			log.error("update",e);
		}

		return result;

	}

	@Override
	public long deleteTask(DownloadTask task) {
		return deleteByKey(task.getUuid());
	}

	@Override
	public long deleteAll(List<DownloadTask> datas) {
		long result = -1;

		// A null or empty list returns -1 without opening the database. The empty case also guards
		// the trailing-comma removal below.
		if (datas == null || datas.isEmpty()) {
			return result;
		}

		StringBuffer sql = new StringBuffer();
		sql.append("delete from ").append("TB_DOWNLOADS");
		sql.append(" where ").append("CL_UUID").append(" in(");
		for (DownloadTask task : datas) {
			// Each UUID is quoted and escaped as an SQL string literal, and String.valueOf turns a
			// null UUID into the text null. For UUIDs a and b the statement becomes delete from
			// TB_DOWNLOADS where CL_UUID in('a','b').
			sql.append(DatabaseUtils.sqlEscapeString(String.valueOf(task.getUuid()))).append(",");
		}
		sql.deleteCharAt(sql.length() - 1);
		sql.append(")");

		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			db.execSQL(sql.toString());
			// execSQL reports no row count, so 1 only means the statement ran. It is returned even
			// when no rows matched.
			result = 1;

		} catch (Exception e) {

			log.error("remove",e);
		}

		return result;

	}

	@Override
	public long deleteByKey(String id) {
		long result = -1;

		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// delete returns the number of rows removed, which is 0 when the UUID is unknown.
			result = db.delete("TB_DOWNLOADS", "CL_UUID = ?",
					new String[] { id });

		} catch (Exception e) {

			log.error("remove",e);
		}

		return result;

	}

	@Override
	public List<DownloadTask> findAll() {
		// The result stays null only if an exception occurs before the list is made. An empty
		// table gives an empty list. An exception partway through the loop returns the rows read
		// so far.
		List<DownloadTask> datas = null;
		Cursor cursor = null;
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			String sql = "select * from "+"TB_DOWNLOADS";
			cursor = db.rawQuery(sql, null);

			if (cursor != null) {
				datas = new ArrayList<>();
				DownloadTask task = null;
				// The cursor starts before the first row, so moveToNext visits every row and stops
				// after the last.
				while (cursor.moveToNext()) {
					task = new DownloadTask(cursor.getString(cursor.getColumnIndex("CL_URL")));
					task.setUuid(cursor.getString(cursor.getColumnIndex("CL_UUID")));
					task.setTargetFolder(cursor.getString(cursor.getColumnIndex("CL_TARGET_FOLDER")));
					task.setTargetFileName(cursor.getString(cursor.getColumnIndex("CL_TARGET_FILENAME")));
					task.setMimeType(cursor.getString(cursor.getColumnIndex("CL_MIME_TYPE")));
					task.setFileName(cursor.getString(cursor.getColumnIndex("CL_FILE_NAME")));
					task.setFileSize(Long.valueOf(cursor.getLong(cursor.getColumnIndex("CL_FILE_SIZE"))));
					task.setCachedSize(cursor.getLong(cursor.getColumnIndex("CL_CACHED_SIZE")));
					task.setStatus(cursor.getInt(cursor.getColumnIndex("CL_STATUS")));
					task.setProgress(cursor.getInt(cursor.getColumnIndex("CL_PROGRESS")));
					task.setErrorCode(cursor.getInt(cursor.getColumnIndex("CL_ERROR_CODE")));
					task.setNeedVerify(cursor.getInt(cursor.getColumnIndex("CL_NEEDVERIFY")) == 0 ? false: true);
					task.setToReplace(cursor.getInt(cursor.getColumnIndex("CL_TOREPLACE")) == 0 ? false : true);
					task.setHttpMethod(cursor.getInt(cursor.getColumnIndex("CL_HTTPMETHOD")));
					task.setContent(cursor.getString(cursor.getColumnIndex("CL_CONTENT")));
					datas.add(task);
				}
			}
		} catch (Exception e) {
			log.error("findAll",e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return datas;

	}

	@Override
	public int countUnfinished() {
		int count = 0;

		Cursor cursor = null;
		try {
			SQLiteDatabase db = dbHelper.getReadableDatabase();
			//查询所有未完成任务的数量
			String sql = "select count(*) from "+"TB_DOWNLOADS"+" where "+"CL_STATUS"+" != ?";
			//参数1：查询的具体数据
			//参数2：查询的约束条件，为下载任务已完成状态值
			cursor = db.rawQuery(sql, new String[] {String.valueOf(4)});
			if (cursor != null && cursor.moveToFirst()) {
				// Column 0 is the single count(*) value. It stays 0 if the query fails.
				count = cursor.getInt(0);
			}
		} catch (Exception e) {

			log.error("getUnFinishedTaskSize",e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return count;

	}

}
