/*
 * Singleton that stores and reads a book's chapter list in the table_chapter SQLite table via the
 * shared LogicFace.db, creating that helper from LogicFace.currentActivity when it is null.
 * addChapterToDB writes chapters one row at a time, getChaptersById reads them back as Chapter
 * objects and deleteChapterById removes them per book, each under one static lock. Unlike the
 * bookmark and announcement helpers, none of these methods closes the database; closeDB is left to
 * the caller.
 */
package com.milelio.syb.logic.book;

import android.content.ContentValues;
import android.database.Cursor;

import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.logic.model.Chapter;
import com.milelio.syb.service.database.DBHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 目录
 */
public class BookChapterDBHelper {

	private static BookChapterDBHelper instance;
	/**
	 * Guards every table_chapter access and the update of lastTime.
	 */
	private static Object synObj = new Object();
	/**
	 * The last millisecond value handed out by addChapterToDB. It starts at 0, so the first insert
	 * takes the clock value.
	 */
	private static long lastTime;
	/**
	 * Replaced by each getChaptersById call, and the returned list is this same object until the
	 * next call.
	 */
	public List<Chapter> chapterList;

	public static BookChapterDBHelper getInstance() {
		if (instance == null) {
			instance = new BookChapterDBHelper();
		}
		return instance;
	}

	private BookChapterDBHelper() {
		
	}

	/**
	 * Only creates the shared helper if it is missing; nothing else is opened here.
	 */
	public void initBookChapterDBHelper() {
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
	public static final String CHAPTERID = "chapterId";

	public static final String BOOK_ID = "bookId";
	public static final String CHAPTER_NUM = "chapterNum";
	public static final String START_POINT = "startPoint";
	public static final String TIME = "time";
	public static final String CHAPTER_NAME = "chapterName";
	public static final String FREE_FLAG = "freeFlag";
	public static final String TYPE = "type";


	public void delAllChapters(int m) {

	}

	/**
	 * 数据库操作 : 查询指定id对应章节集合
	 * 
	 * @param bookId
	 * @return
	 */
	public List<Chapter> getChaptersById(String bookId) {
		if (LogicFace.db == null) {
			LogicFace.db = new DBHelper(LogicFace.currentActivity);
		}
		synchronized (synObj) {
			this.chapterList = new ArrayList<Chapter>();
			// Reads only rows whose bookId equals the argument. A null cursor returns the new
			// empty list.
			Cursor c = LogicFace.db.query("table_chapter",
					new String[] { BOOK_ID }, new String[] { bookId }, null,
					null);
			if (null == c) {
				return  chapterList;
			} else if (c.getCount() > 0) {
				c.moveToFirst();
				do {
					Chapter chapter = new Chapter();
					// Columns are looked up by name, so their order in the table does not matter;
					// each row becomes one Chapter.
					chapter.chapterNum = c.getInt(c
							.getColumnIndex(CHAPTER_NUM));
					chapter.startPoint = c.getInt(c
							.getColumnIndex(START_POINT));
					chapter.freeFlag = c
							.getInt(c.getColumnIndex(FREE_FLAG));
					chapter.type = c.getInt(c.getColumnIndex(TYPE));
					chapter.chapterId = c.getInt(c.getColumnIndex(CHAPTERID));
					chapter.chapterName = c.getString(c
							.getColumnIndex(CHAPTER_NAME));
					chapterList.add(chapter);
				} while (c.moveToNext());
			}
			c.close();
		}
		return chapterList;
	}
	
	/**
	 * 数据库操作 : 增加章节
	 * 
	 * @param chapterNum
	 * @param chapterName
	 * @param startPoint
	 * @param bookId
	 * @param freeFlag
	 * @param type
	 * @param chapterId
	 */
	public void addChapterToDB(int chapterNum, String chapterName,
			int startPoint, String bookId, int freeFlag, int type,
			int chapterId) {
		if (LogicFace.db == null) {
			LogicFace.db = new DBHelper(LogicFace.currentActivity);
		}
		synchronized (synObj) {
			// The time is the row's key: chapters added within one millisecond take the next ones.
			long currentTime = Math.max(System.currentTimeMillis(), lastTime + 1);
			// Worked example: with lastTime 1000 and a clock still reading 1000, currentTime
			// becomes 1001, and after the +1 below the time column holds "1002".
			lastTime = currentTime;
			ContentValues values = new ContentValues();
			values.put(BOOK_ID, bookId);
			values.put(CHAPTER_NUM, chapterNum);
			values.put(START_POINT, startPoint);
			values.put(CHAPTER_NAME, chapterName);
			values.put(FREE_FLAG, freeFlag);
			values.put(TYPE, type);
			values.put(CHAPTERID, chapterId);
			// 时间戳加1
			values.put(TIME, "" + (currentTime + 1));
			LogicFace.db.insert("table_chapter", values);
		}
	}

	/**
	 * 数据库操作 : 删除指定id的章节
	 * 
	 * @param bookId
	 */
	public void deleteChapterById(String bookId) {
		// A null bookId does nothing, and no database helper is created for it.
		if (bookId != null) {
			if (LogicFace.db == null) {
				LogicFace.db = new DBHelper(LogicFace.currentActivity);
			}
			synchronized (synObj) {
				LogicFace.db.delete("table_chapter",
						new String[] { BOOK_ID }, new String[] { bookId });
			}
		}
	}

}
