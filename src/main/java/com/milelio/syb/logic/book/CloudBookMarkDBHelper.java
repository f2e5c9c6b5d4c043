/*
 * Reads and deletes rows in table_bookmark_cloud through the shared LogicFace.db helper, with
 * table access serialised on synObj. Bookmarks are matched by book, type, html and paragraph, and
 * returned keyed by their size column.
 */
package com.milelio.syb.logic.book;

import android.database.Cursor;
import android.os.Handler;

import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.service.database.DBHelper;

import java.util.Hashtable;

public class CloudBookMarkDBHelper {
	private static CloudBookMarkDBHelper instance;
	private static Object synObj = new Object();
	private Handler handler;
	public final static String BOOK_ID = "bookId";
	public final static String TYPE = "type";
	public final static String HTML = "html";
	public final static String P = "p";
	public final static String START_POINT = "startPoint";
	public final static String SIZE = "size";
	public final static String BOOKMARK_NAME = "bookmarkName";
	public final static String TIME = "time";
	private CloudBookMarkDBHelper() {
		if (LogicFace.db == null) {
			LogicFace.db = new DBHelper(LogicFace.currentActivity);
		}
	}
	public static CloudBookMarkDBHelper getInstance() {
		if (instance == null) {
			instance = new CloudBookMarkDBHelper();
		}
		return instance;
	}
	public void registerHandler(Handler _handler) {
		handler = _handler;
	}
	public void initBookBookmarkDBHelper() {
		if (LogicFace.db == null) {
			LogicFace.db = new DBHelper(LogicFace.currentActivity);
		}
	}
	public void closeDB() {
		if (LogicFace.db != null) {
			LogicFace.db.closeDatabase();
		}
	}
	/**
	 * Returns an empty table when the query gives no cursor, but null when the cursor has no rows,
	 * so callers must handle both. Rows sharing a size overwrite one another, and a null bookmark
	 * name makes Hashtable.put throw NullPointerException.
	 */
	public Hashtable<Integer, String> getCloudBookmarks(String bookId,
			int type, String html, String p) {
		synchronized (synObj) {
			Cursor cse = LogicFace.db.query("table_bookmark_cloud",
					new String[] { BOOK_ID, TYPE, HTML, P }, new String[] {
							bookId, type + "", html, p }, null, null);
			if (cse == null) {
				return new Hashtable<Integer, String>();
			} else {
				Hashtable<Integer, String> bookmarkList = null;
				int count = cse.getCount();
				cse.moveToFirst();
				if (count > 0) {
					bookmarkList = new Hashtable<Integer, String>();
					// Counts down only to run count times; rows are read in cursor order starting
					// from the first.
					for (int i = count - 1; i >= 0; i--) {
						bookmarkList.put(cse.getInt(cse.getColumnIndex(SIZE)),
								cse.getString(cse.getColumnIndex(BOOKMARK_NAME)));
						cse.moveToNext();
					}
				}
				cse.close();
				return bookmarkList;
			}
		}
	}
	/**
	 * Deletes only the rows that match all five values, including the size.
	 */
	public void deleteCloudBookmark(String bookId, int type, String html,
			String p, int size) {
		synchronized (synObj) {
			LogicFace.db.delete("table_bookmark_cloud", new String[] { BOOK_ID,
					TYPE, HTML, P, SIZE },
					new String[] { bookId, type + "", html, p, size + "" });
		}
	}
}
