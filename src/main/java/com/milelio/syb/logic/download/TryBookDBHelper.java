/*
 * Keeps the ids of books that have been tried in table_triedbook on the shared LogicFace.db,
 * creating a DBHelper when none exists yet. Only the bookId column is read or written here; the
 * other column-name constants are declared for outside use. Every query, insert and delete runs
 * under the static synObj lock. closeDB deliberately does nothing, so the shared database stays
 * open for other users.
 */
package com.milelio.syb.logic.download;

import android.content.ContentValues;
import android.database.Cursor;

import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.service.database.DBHelper;

import java.util.ArrayList;
import java.util.List;

public class TryBookDBHelper {

    /**
     * Column holding the book id; it is the only column these methods touch.
     */
    public static final String BOOK_ID = "bookId";

    public static final String SAVE_PATH = "savePath";

    public static final String INSTALLPATH = "installPath";

    public static final String CURRENTPAGESTART = "currentPageStart";

    public static final String PAGELEN = "pageLen";

    public static final String COVERPATH = "coverPath";

    public static final String BOOK_SIZE = "bookSize";

    public static final String CATID = "catId";

    public static final String BOOK_NAME = "bookName";

    public static final String DOWNLOAD_URL = "downloadUrl";

    public static final String STATUS = "status";

    public static final String GETBOOK_SIZE = "getBookSize";

    /**
     * Static, so all instances serialize their table_triedbook access on one monitor.
     */
    private static Object synObj = new Object();

    /**
     * 初始化表
     */
    public TryBookDBHelper() {

    }

    /**
     * 初始化数据库，该方法可以多次调用，主要防止数据库关闭或者没有打开的情况
     */
    public void initDownloadDBHelper() {

        // Safe to call repeatedly: it creates a helper only when the shared field is null and does
        // not reopen a closed one.
        if (LogicFace.db == null) {
            LogicFace.db = new DBHelper(LogicFace.currentActivity);
        }
    }

    /**
     * 不关闭共享的数据库
     */
    public void closeDB() {
    }

    /**
     * 从数据库中获得所有试读书
     * @return
     */
    public List<String> getAllTriedBooks() {
        // The result is never null; when there is no cursor or no rows it stays empty.
        List<String> triedBookList = new ArrayList<String>();
        if (LogicFace.db == null) {
            LogicFace.db = new DBHelper(LogicFace.currentActivity);
        }
        synchronized (synObj) {
            Cursor cursor = LogicFace.db
            		.query("table_triedbook", null, null,
                            null, null);
            if (cursor == null) {
            	return triedBookList;
            }
            else if (cursor.getCount() > 0) {
                // Collects every row in table order, so an id inserted twice appears twice.
                cursor.moveToFirst();
                do {
                    String bookId = cursor
                            .getString(cursor.getColumnIndex(BOOK_ID));
                    triedBookList.add(bookId);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        // A no-op here, so the shared database is left open.
        closeDB();
        return triedBookList;
    }

    /**
     * 把某本图书加入数据库
     * @param bookId
     */
    public void addTiedBookToDB(String bookId) {
        // A null id is silently ignored, and nothing is written.
        if(bookId == null) {
            return;
        }
        if (LogicFace.db == null) {
            LogicFace.db = new DBHelper(LogicFace.currentActivity);
        }
        synchronized (synObj) {
            ContentValues cv = new ContentValues();
            cv.put(BOOK_ID, bookId);
            // Inserts on every call with no duplicate check, so re-adding an id creates another
            // row.
            LogicFace.db.insert("table_triedbook",cv);
        }
        closeDB();
    }

    /**
     * 从数据库中删除某个任务
     * @param bookId
     */
    public void removeTriedTaskFromDB(String bookId) {
        if (bookId == null) {
            return;
        }
        if (LogicFace.db == null) {
            LogicFace.db = new DBHelper(LogicFace.currentActivity);
        }
        synchronized (synObj) {
            // Deletes every row whose bookId equals the given id, including any duplicates.
            LogicFace.db.delete("table_triedbook",
                    new String[] { BOOK_ID }, new String[] { bookId });
        }
    }

    /**
     * 从数据库中删除删除所有任务
     */
    public void removeAllTriedBooksFromDB() {
        if (LogicFace.db == null) {
            LogicFace.db = new DBHelper(LogicFace.currentActivity);
        }
        synchronized (synObj) {
            // A null where clause deletes every row in the table.
            LogicFace.db.delete("table_triedbook", null, null);
        }

    }
}
