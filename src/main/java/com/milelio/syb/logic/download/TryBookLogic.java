/*
 * Tracks which books have been tried, keeping an in-memory list loaded once from TryBookDBHelper
 * and mirroring each change into that table. The shared instance comes from getInstance, created
 * lazily on the first call. Removing a book also deletes its install and zip files and the chapter
 * and selection records kept under the id with a "_try" suffix. Removing all books clears those
 * records for each listed id, then empties the list and the table, and deletes the trial download
 * and install directories.
 */
package com.milelio.syb.logic.download;

import android.os.Handler;

import com.milelio.syb.logic.FusionCode;
import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.logic.book.BookChapterDBHelper;
import com.milelio.syb.logic.book.BookSelectDBHelper;
import com.milelio.syb.util.Util;

import java.util.List;

public class TryBookLogic {

    private static TryBookLogic instance = null;
    public Handler handler;
    /**
     * Loaded from the database by the constructor and also used as the lock for single-book reads
     * and writes.
     */
    public List<String> triedBookList = null;
    private TryBookDBHelper downloadDBHelper;

    public TryBookLogic() {
        downloadDBHelper = new TryBookDBHelper();
        if (triedBookList == null) {
            triedBookList = downloadDBHelper.getAllTriedBooks();
        }
    }

    public static TryBookLogic getInstance() {
        if (instance == null) {
            instance = new TryBookLogic();
        }
        return instance;
    }

    public void registerHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * 判断一本书是否已经被试读过
     * @param bookId
     * @return
     */
    public boolean isBookTired(String bookId) {
        // Scans from the last entry back; a null bookId throws NullPointerException, because
        // equals is called on it.
        synchronized (triedBookList) {
            int count = triedBookList.size() - 1;
            for (; count >= 0; count--) {
                if (bookId.equals(triedBookList.get(count))) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * 加入集合和数据库
     * @param bookId
     */
    public void addTriedData(String bookId) {
        synchronized (triedBookList) {
            // No duplicate check: adding an id twice leaves two list entries and two database
            // rows.
            triedBookList.add(bookId);
        }
        downloadDBHelper.addTiedBookToDB(bookId);
    }

    /**
     * 删除试读图书
     * @param bookId
     */
    public void delTriedBook(String bookId) {
        synchronized (triedBookList) {
            // List.remove(Object) drops only the first matching entry, while the database delete
            // removes every matching row.
            triedBookList.remove(bookId);
        }
        Util.deleteAllByLinux(LogicFace.getInstance().getTryInstallPathById2(
                bookId));
        Util.deleteAllByLinux(LogicFace.getInstance().getTryZipPathById(bookId));
        downloadDBHelper.removeTriedTaskFromDB(bookId);
        // Trial records are keyed by the id plus "_try", so book "123" is stored as "123_try".
        BookChapterDBHelper.getInstance().deleteChapterById(bookId + "_try");
        BookSelectDBHelper.getInstance().deleteBookseletById(bookId + "_try");
    }

    /**
     * 删除所有试读图书
     */
    public void delAllTriedBooks() {
        // Iterates without taking the list lock, unlike the single-book methods.
        for (int i = 0; i < triedBookList.size(); i++) {
            String bookId = triedBookList.get(i);
            BookChapterDBHelper.getInstance().deleteChapterById(
                    bookId + "_try");
            BookSelectDBHelper.getInstance().deleteBookseletById(bookId + "_try");
        }

        triedBookList.clear();
        downloadDBHelper.removeAllTriedBooksFromDB();
        Util.deleteAllByLinux(FusionCode.SD_PATH + FusionCode.DOWNLOAD_PATH_TRY);
        Util.deleteAllByLinux(FusionCode.SD_PATH + FusionCode.INSTALL_PATH_TRY);
    }

}
