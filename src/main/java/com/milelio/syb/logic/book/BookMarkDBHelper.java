/*
 * Singleton that keeps bookmarks in the table_bookmark SQLite table via the shared LogicFace.db,
 * with all writes under one static lock. addBookmarkToDB names a bookmark after the first
 * non-blank line of the given page nodes, and addBookmarkToDBfromCloud stores a name supplied from
 * outside. getBookmarksById turns rows into Bookmark objects with a formatted time and a reading
 * percentage. Deletions report to an optional registered handler with message 200 or 201.
 */
package com.milelio.syb.logic.book;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;

import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.logic.model.Bookmark;
import com.milelio.syb.logic.model.PageFactoryNode;
import com.milelio.syb.service.database.DBHelper;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Vector;

public class BookMarkDBHelper {

	private static BookMarkDBHelper instance;
	private static Object synObj = new Object();
	private Handler handler;

	public static BookMarkDBHelper getInstance() {
		if (null == instance) {
			instance = new BookMarkDBHelper();
		}
		return instance;
	}

	private BookMarkDBHelper() {
	
	}

	/**
	 * Optional: deletes notify only once a handler has been set here.
	 */
	public void registerHandler(Handler handler) {
		this.handler = handler;
	}

	public void initBookBookmarkDBHelper() {
		if (null == LogicFace.db) {
			LogicFace.db = new DBHelper(LogicFace.currentActivity);
		}
	}

	public void closeDB() {
		if (LogicFace.db != null) {
			LogicFace.db.closeDatabase();
		}
	}

	//sqlite数据库列名称
	public static final String BOOK_ID = "bookId";
	public static final String START_POINT = "startPoint";
	public static final String TIME = "time";
	public static final String BOOKMARK_NAME = "bookmarkName";

	/**
	 * 数据库操作 : 查询指定id对应书签集合
	 * @param bookId
	 * @return
	 */
	public List<Bookmark> getBookmarksById(String bookId, int fileLength) {
		if (LogicFace.db == null) {
			LogicFace.db = new DBHelper(LogicFace.currentActivity);
		}
		synchronized (synObj) {
			List<Bookmark> bookmarkList = new ArrayList<Bookmark>();
			Cursor c = LogicFace.db.query("table_bookmark",
					new String[] { BOOK_ID }, new String[] { bookId }, null,
					null);
			// One formatter, calendar and number format are reused for every row of this call.
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			Calendar cc = Calendar.getInstance();
			DecimalFormat df = new DecimalFormat("#00.00");
			if (c != null) {
				if (c.getCount() > 0) {
					c.moveToFirst();
					do {
						Bookmark bookmark = new Bookmark();
						bookmark.startPoint = c.getInt(c
								.getColumnIndex(START_POINT));
						bookmark.bookMarkName = c.getString(c
								.getColumnIndex(BOOKMARK_NAME));
						// The time column holds epoch milliseconds as text, which is how both add
						// methods write it. A non-numeric value would make Long.parseLong throw.
						cc.setTimeInMillis(Long.parseLong(c.getString(c
								.getColumnIndex(TIME))));
						bookmark.time = simpleDateFormat.format(cc.getTime());
						bookmark.bookId = c.getString(c
								.getColumnIndex(BOOK_ID));
						// The position as a share of the file length, printed with two decimals
						// and at least two integer digits. For example, startPoint 2500 of 10000
						// gives "25.00%" and 50 of 10000 gives "00.50%". A fileLength of zero
						// gives an infinite or NaN ratio.
						float ff = (float) ((bookmark.startPoint * 1.0) / fileLength);
						bookmark.percent = (df.format(ff * 100)) + "%";
						bookmarkList.add(bookmark);
					} while (c.moveToNext());
				}
				c.close();
				// The shared database is closed only when a cursor was returned.
				closeDB();
			}
			return bookmarkList;
		}
	}

	/**
	 * 数据库操作 : 增加书签
	 * @param vector
	 * @param startPoint
	 * @param bookId
	 */
	public void addBookmarkToDB(Vector<PageFactoryNode> vector, int startPoint,
			String bookId) {
		String bookmarkName = "";
		// Takes the first node whose content is not blank once trimmed and stripped of ASCII and
		// full-width spaces; the stored name keeps its original spacing. If every node is blank,
		// the last node's content is used, and an empty vector leaves the name as an empty string.
		for (int i = 0; i < vector.size(); i++) {
			PageFactoryNode node = vector.get(i);
			bookmarkName = node.content;
			if (!"".equals(bookmarkName.trim().replaceAll("　", "")
					.replaceAll(" ", ""))) {
				break;
			}
		}
		if (null == LogicFace.db) {
			LogicFace.db = new DBHelper(LogicFace.currentActivity);
		}
		synchronized (synObj) {
			ContentValues values = new ContentValues();
			values.put(BOOK_ID, bookId);
			values.put(START_POINT, startPoint);
			values.put(BOOKMARK_NAME, bookmarkName);
			// Stores the current epoch milliseconds as text, which getBookmarksById parses back
			// into a date.
			values.put(TIME, "" + System.currentTimeMillis());
			LogicFace.db.insert("table_bookmark", values);
		}
	}
	
	/**
	 * 数据库操作 : 从云端获取的书签信息，添加到数据库
	 * @param bookmarkName
	 * @param startPoint
	 * @param bookId
	 * @return void
	 * 
	 */
	public void addBookmarkToDBfromCloud(String bookmarkName,
			int startPoint, String bookId) {
		// Same row layout as addBookmarkToDB, but the stored time is one millisecond later than
		// the clock.
		long currentTime = System.currentTimeMillis();
		synchronized (synObj) {
			ContentValues values = new ContentValues();
			values.put(BOOK_ID, bookId);
			values.put(START_POINT, startPoint);
			values.put(BOOKMARK_NAME, bookmarkName);
			// 时间戳加1
			values.put(TIME, "" + (currentTime + 1));
			LogicFace.db.insert("table_bookmark", values);
		}
	}

	/**
     * 数据库操作 : 是否存在书签
     * 
     * @return
     */
	public boolean isBookmarkExist(int startPoint, String bookId) {
		// A bookmark exists when a row matches both bookId and startPoint, with startPoint
		// compared as its decimal string. A null cursor counts as absent.
		Cursor c = LogicFace.db.query("table_bookmark", new String[] {
				BOOK_ID, START_POINT }, new String[] { bookId,
				startPoint + "" }, null, null);
		if (null == c) {
			return false;
		} else if (c.getCount() > 0) {
			c.close();
			return true;
		} else {
			c.close();
			return false;
		}
	}

	/**
	 * 数据库操作 : 删除指定id的书签
	 * @param bookId
	 */
	public void deleteBookmarkById(String bookId) {
		if (null == LogicFace.db) {
			LogicFace.db = new DBHelper(LogicFace.currentActivity);
		}
		synchronized (synObj) {
			LogicFace.db.delete("table_bookmark", new String[] { BOOK_ID },
					new String[] { bookId });
		}
		// Message 200 carries no data, so the handler learns only that bookmarks were removed.
		if (handler != null) {
			handler.sendEmptyMessage(200);
		}
	}

	/**
     * 数据库操作 : 删除指定位置的书签
     * 
     * @param bookmark
     */
	public void deleteBookmarkByName(Bookmark bookmark) {
		if (null == LogicFace.db) {
			LogicFace.db = new DBHelper(LogicFace.currentActivity);
		}
		synchronized (synObj) {
			// Rows are matched by bookId and startPoint, not by name, so every bookmark of that
			// book at that position is removed.
			LogicFace.db.delete("table_bookmark", new String[] { BOOK_ID, START_POINT },
					new String[] { bookmark.bookId, bookmark.startPoint + "" });
		}
		if (handler != null) {
			// Message 201 carries the bookId as its obj.
			Message m = handler.obtainMessage(201, bookmark.bookId);
			handler.sendMessage(m);
		}
	}
}
