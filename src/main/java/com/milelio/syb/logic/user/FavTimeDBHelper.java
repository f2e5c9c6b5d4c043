/*
 * Keeps a collection date per user in table_date. Dates are read by a given user id and written
 * for the current FusionCode.use_id, through the shared LogicFace.db helper under a class-wide
 * lock.
 */
package com.milelio.syb.logic.user;

import android.content.ContentValues;
import android.database.Cursor;

import com.milelio.syb.logic.FusionCode;
import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.service.database.DBHelper;

public class FavTimeDBHelper {
	private String USER_ID = "user_id";
	private String COLLECT_DATE = "collect_date";
	public static void closeDB() {
		if (LogicFace.db != null)
			LogicFace.db.closeDatabase();
	}
	/**
	 * Looks up by the id argument rather than by the current user. With several rows only the
	 * first row's date is returned, and with none the result is null.
	 */
	public String getDate(String id) {
		if (LogicFace.db == null)
			LogicFace.db = new DBHelper(LogicFace.currentActivity);
		synchronized (synObj) {
			String date = null;
			Cursor c = LogicFace.db.query("table_date",
					new String[] { USER_ID }, new String[] { id }, null, null);
			if (c != null) {
				if (c.getCount() > 0) {
					c.moveToFirst();
					date = c
					.getString(c.getColumnIndex(COLLECT_DATE));
				}
				c.close();
				closeDB();
			}
			return date;
		}
	}

	/**
	 * Inserts a new row on every call. isExist lets a caller choose between this method and
	 * updateToDB, which rewrites the current user's existing row.
	 */
	public void addDate(String date) {
		if (date == null)
			return;
		if (LogicFace.db == null)
			LogicFace.db = new DBHelper(LogicFace.currentActivity);
		synchronized (synObj) {
			ContentValues values = new ContentValues();
			values.put(USER_ID, FusionCode.use_id);
			values.put(COLLECT_DATE, date);
			LogicFace.db.insert("table_date", values);
		}
		closeDB();
	}
	public boolean isExist() {
		boolean isExist=false;
		synchronized (synObj) {
			Cursor c = LogicFace.db.query("table_date",
					new String[] { USER_ID }, new String[] { FusionCode.use_id},
					null, null);
			if (c != null) {
				if (c.getCount() > 0) {
					isExist=true;
				}
				c.close();
				
			}
			closeDB();
			return isExist;
		}
	}
	public void updateToDB(String date){
		if(date==null)
			return;
		if (LogicFace.db == null)
			LogicFace.db = new DBHelper(LogicFace.currentActivity);
		synchronized (synObj) {
			ContentValues values = new ContentValues();
			values.put(USER_ID, FusionCode.use_id);
			values.put(COLLECT_DATE, date);
			// user_id is rewritten with the value it is matched on, so only collect_date actually
			// changes.
			LogicFace.db.update("table_date", values, new String[] { USER_ID }, new String[] { FusionCode.use_id});
		}
	}
	private static Object synObj = new Object();
}
