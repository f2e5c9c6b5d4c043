/*
 * Stores and reads the current user's favourite books in table_fav through the shared LogicFace.db
 * helper, matching rows on FusionCode.use_id. getInfo, addInfo and remove create that helper when
 * it is null. Each method works under a class-wide lock and then closes the database. addInfo uses
 * isExist and remove so that saving a book already present replaces its row instead of duplicating
 * it.
 */
package com.milelio.syb.logic.user;

import android.content.ContentValues;
import android.database.Cursor;

import com.milelio.syb.logic.FusionCode;
import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.logic.bookstore.FavoriteManager;
import com.milelio.syb.service.database.DBHelper;

import java.util.ArrayList;
import java.util.List;

public class FavDBHelper {
	private String USER_ID = "user_id";
	private String BOOK_ID = "book_id";
	private String NAME = "name";
	private String AUTHOR = "author";
	private String COVER = "cover";
	private String PRICE = "price";
	private String MEMO = "memo";
	private String COLLECT_DATE = "collect_date";
	public static void closeDB() {
		if (LogicFace.db != null)
			LogicFace.db.closeDatabase();
	}
	public List<FavInfo> getInfo() {
		if (LogicFace.db == null)
			LogicFace.db = new DBHelper(LogicFace.currentActivity);
		synchronized (synObj) {
			List<FavInfo> info = new ArrayList<FavInfo>();
			// Only the current user's rows are read, so favourites of other accounts kept in the
			// same table stay hidden.
			Cursor c = LogicFace.db.query("table_fav",
					new String[] { USER_ID }, new String[] { FusionCode.use_id },
					null, COLLECT_DATE);
			if (c != null) {
				// With no matching rows the loop is skipped, so the result is an empty list rather
				// than null.
				if (c.getCount() > 0) {
					c.moveToFirst();
					do{
					FavInfo tmp = new FavInfo();
					tmp.book_id=c.getString(c.getColumnIndex(BOOK_ID));
					tmp.name = c
					.getString(c.getColumnIndex(NAME));
					tmp.author=c.getString(c.getColumnIndex(AUTHOR));
					tmp.cover=c.getString(c.getColumnIndex(COVER));
					tmp.price = c.getString(c.getColumnIndex(PRICE));
					tmp.collect_date=c.getString(c.getColumnIndex(COLLECT_DATE));
					tmp.memo=c.getString(c.getColumnIndex(MEMO));
					info.add(tmp);
					}while(c.moveToNext());
				}
				c.close();
				closeDB();
			}
			return info;
		}
	}

	/**
	 * Example: saving book 7 twice inserts a row the first time. The second call finds it, calls
	 * FavoriteManager.del, deletes the row and then recurses, and that recursive call inserts the
	 * fresh row.
	 */
	public void addInfo(FavInfo info) {
		if (info == null)
			return;
		if (LogicFace.db == null)
			LogicFace.db = new DBHelper(LogicFace.currentActivity);
		if(!isExist(info)){
			synchronized (synObj) {
				ContentValues values = new ContentValues();
				values.put(USER_ID, FusionCode.use_id);
				values.put(NAME, info.name);
				values.put(BOOK_ID, info.book_id);
				values.put(AUTHOR, info.author);
				values.put(COVER, info.cover);
				values.put(PRICE, info.price);
				values.put(MEMO, info.memo);
				values.put(COLLECT_DATE, info.collect_date);
				LogicFace.db.insert("table_fav", values);
			}
		}else{
			FavoriteManager.getInstance().del(info.book_id);
			remove(info.book_id);
			addInfo(info);
		}
		closeDB();
	}

	public void remove(String id) {
		if (LogicFace.db == null)
			LogicFace.db = new DBHelper(LogicFace.currentActivity);
		synchronized (synObj){
			LogicFace.db.delete("table_fav", new String[] { USER_ID ,BOOK_ID}, new String[] { FusionCode.use_id,id});
		}
		closeDB();
	}
	/**
	 * Matches both the current user and info.book_id, so info must be non-null.
	 */
	public boolean isExist(FavInfo info) {
		boolean isExist=false;
		synchronized (synObj) {
			Cursor c = LogicFace.db.query("table_fav",
					new String[] { USER_ID,BOOK_ID }, new String[] { FusionCode.use_id,info.book_id},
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
	/**
	 * Static, so all FavDBHelper instances share one lock. Each helper class has its own lock
	 * object, so they do not block one another.
	 */
	private static Object synObj = new Object();
}
