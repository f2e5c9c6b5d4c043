/*
 * Buffers reading-time reports in table_readreport through the shared LogicFace.db handle, guarded
 * by a lock that is shared by all instances of this class. Reports are added one at a time, read
 * back all together and deleted all together, with no filtering by user or book. Each method
 * closes the database afterwards; the reader does so only when its query returned a cursor.
 */
package com.milelio.syb.logic.report;

import android.content.ContentValues;
import android.database.Cursor;

import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.logic.model.report.ReadReportItem;
import com.milelio.syb.service.database.DBHelper;

import java.util.ArrayList;
import java.util.List;

public class ReadReportDBHelper {
	private String USER_ID = "user_id";
	private String BOOK_ID = "book_id";
	private String START = "start";
	private String END = "end";
    private String SECS = "secs";
    private String IP = "ip";
	private static Object synObj = new Object();	
	
	public static void closeDB() {
		if (LogicFace.db != null) {
			LogicFace.db.closeDatabase();
		}
	}
	
	public List<ReadReportItem> getAllItems() {
		if (LogicFace.db == null) {
			LogicFace.db = new DBHelper(LogicFace.currentActivity);
		}
		synchronized (synObj) {
			ArrayList<ReadReportItem> data = new ArrayList<ReadReportItem>();
			// No filter or ordering: every stored report is returned, across all users.
			Cursor cursor = LogicFace.db.query("table_readreport", null, null, null, null);
			if (null != cursor) {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					do {
						ReadReportItem info = new ReadReportItem();
						info.user_id = cursor.getString(cursor.getColumnIndex(USER_ID));
						info.book_id = cursor.getString(cursor.getColumnIndex(BOOK_ID));
						// start, end and secs are kept as the stored strings; nothing here checks
						// that secs matches the span from start to end.
						info.start = cursor.getString(cursor.getColumnIndex(START));
						info.end = cursor.getString(cursor.getColumnIndex(END));
						info.secs = cursor.getString(cursor.getColumnIndex(SECS));
						info.ip = cursor.getString(cursor.getColumnIndex(IP));
						data.add(info);
					} while (cursor.moveToNext());
				}
				cursor.close();
				closeDB();
			}				
			return data;
		}
	}	
	
	public void remove() {
		if (LogicFace.db == null) {
			LogicFace.db = new DBHelper(LogicFace.currentActivity);
		}
		synchronized (synObj) {
			// Null columns and values clear the whole table, including any rows added since the
			// last getAllItems.
			LogicFace.db.delete("table_readreport",null,null);
		}
		closeDB();
	}
	
	public void addInfo(ReadReportItem info) {
		// A null item is ignored, and the database is then neither opened nor closed.
		if (info != null) {
			if (LogicFace.db == null) {
				LogicFace.db = new DBHelper(LogicFace.currentActivity);
			}
			synchronized (synObj) {
				ContentValues cv = new ContentValues();
				cv.put(USER_ID, info.user_id);
				cv.put(BOOK_ID, info.book_id);
				cv.put(START, info.start);
				cv.put(END, info.end);
				cv.put(SECS, info.secs);
				cv.put(IP, info.ip);
				LogicFace.db.insert("table_readreport", cv);
			}
			closeDB();
		}
	}	
}
