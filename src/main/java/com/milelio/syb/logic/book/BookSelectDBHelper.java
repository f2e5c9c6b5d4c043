/*
 * Caches and persists a book's text selections in table_bookselect through the shared LogicFace.db
 * helper. getBookSelectById fills the in-memory bookSelectList for one book. addBookselectToDB
 * merges a new selection with any overlapping cached one before inserting it, and the delete and
 * update methods change both the list and the table. Each delete notifies the registered handler
 * and refresh handler. Table access runs inside synObj, and most methods close the database after
 * use; the write methods create the helper again when LogicFace.db is null.
 */
package com.milelio.syb.logic.book;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Handler;

import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.logic.model.BookSelect;
import com.milelio.syb.service.database.DBHelper;

import java.util.ArrayList;

public class BookSelectDBHelper {
	private static BookSelectDBHelper instance;
	/**
	 * Shared lock held around table reads and writes by every caller of the singleton.
	 */
	private static Object synObj = new Object();
	private Handler handler = null;
	private Handler refreshHandler = null;
	/**
	 * In-memory copy of the selections last loaded or changed. addBookselectToDB detects overlaps
	 * only against entries held here, so getBookSelectById for the book has to fill it first.
	 */
	public ArrayList<BookSelect> bookSelectList = new ArrayList<BookSelect>();

	/**
	 * Column names of table_bookselect, also used as the match keys for queries and deletes.
	 */
	public final static String START_P = "startP";
	public final static String END_P = "endP";
	public final static String START_SIZE = "startSize";
	public final static String END_SIZE = "endSize";
	public final static String START_POSITION = "startPosition";
	public final static String END_POSITION = "endPosition";
	public final static String TYPE = "type";
	public final static String BOOK_ID = "bookId";
	public final static String COMMENT = "comment";
	public final static String CONTENT = "content";
	public final static String TIME = "time";

	/**
	 * Creates the shared database helper, tied to the current activity, only if none exists yet.
	 */
	private BookSelectDBHelper() {
		if (LogicFace.db == null) {
			LogicFace.db = new DBHelper(LogicFace.currentActivity);
		}
	}

	public static BookSelectDBHelper getInstance() {
		if (instance == null) {
			instance = new BookSelectDBHelper();
		}
		return instance;
	}

	public void registerHandler(Handler _handler) {
		handler = _handler;
	}

	public void registerRefreshHandler(Handler _refreshHandler) {
		refreshHandler = _refreshHandler;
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
	 * Replaces the list contents with every row whose bookId matches, reading each column by name.
	 * When no row matches, the list ends up empty. The database is closed after reading.
	 */
	public void getBookSelectById(String bookId) {
		synchronized (synObj) {
			// Cleared before the query so that rows from a previously loaded book don't remain.
			bookSelectList.clear();
			Cursor cur = LogicFace.db.query("table_bookselect",
					new String[] { BOOK_ID }, new String[] { bookId }, null,
					null);
			if (cur != null) {
				if (cur.getCount() > 0) {
					cur.moveToFirst();
					do {
						String startP = cur.getString(cur
								.getColumnIndex(START_P));
						String endP = cur.getString(cur.getColumnIndex(END_P));
						int startSize = cur.getInt(cur
								.getColumnIndex(START_SIZE));
						int endSize = cur
								.getInt(cur.getColumnIndex(END_SIZE));
						int startPosition = cur.getInt(cur
								.getColumnIndex(START_POSITION));
						int endPosition = cur.getInt(cur
								.getColumnIndex(END_POSITION));
						int type = cur.getInt(cur.getColumnIndex(TYPE));
						String comment = cur.getString(cur
								.getColumnIndex(COMMENT));
						String content = cur.getString(cur
								.getColumnIndex(CONTENT));
						String time = cur.getString(cur.getColumnIndex(TIME));
						bookSelectList.add(new BookSelect(bookId, startP, endP,
								startSize, endSize, startPosition,
								endPosition, type, comment, content, time));
					} while (cur.moveToNext());
				}
				cur.close();
				closeDB();
			}
		}
	}

	/**
	 * Removes every cached entry equal to bookSelect on bookId, type, both paragraph markers and
	 * both positions. It then deletes the matching rows and sends 201 to the handler and 0 to the
	 * refresh handler. Sizes, comment and content are not compared.
	 */
	public void deleteBookselect(String bookId, BookSelect bookSelect) {
		// Walks backward so that remove(i) doesn't shift entries that have not been checked yet.
		for (int i = bookSelectList.size() - 1; i >= 0; i--) {
			BookSelect temp = bookSelectList.get(i);
			if (bookSelect.bookId.equals(temp.bookId)
					&& bookSelect.type == temp.type
					&& bookSelect.startP.equals(temp.startP)
					&& bookSelect.endP.equals(temp.endP)
					&& bookSelect.startPosition == temp.startPosition
					&& bookSelect.endPosition == temp.endPosition) {
				bookSelectList.remove(i);
			}

		}
		// The table match uses the bookId argument, while the list match uses bookSelect.bookId.
		// Numeric fields are passed as strings.
		LogicFace.db.delete("table_bookselect", new String[] { BOOK_ID, TYPE,
				START_P, END_P, START_POSITION, END_POSITION }, new String[] {
				bookId, bookSelect.type + "", bookSelect.startP,
				bookSelect.endP, bookSelect.startPosition + "",
				bookSelect.endPosition + "" });
		if (handler != null) {
			handler.sendEmptyMessage(201);
		}
		if (refreshHandler != null) {
			refreshHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * Drops the whole cached list and every row for bookId, then sends 200 and 0 to the handlers.
	 */
	public void deleteBookseletById(String bookId) {
		bookSelectList.clear();
		synchronized (synObj) {
			LogicFace.db.delete("table_bookselect",
					new String[] { BOOK_ID }, new String[] { bookId });
		}
		if (handler != null) {
			handler.sendEmptyMessage(200);
		}
		if (refreshHandler != null) {
			refreshHandler.sendEmptyMessage(0);
		}
	}

	/**
	 * Each cached selection that overlaps the new one widens the new range and contributes its
	 * text and comment. It is then deleted through deleteBookselect, and the merged result is
	 * appended and inserted. Overlap uses strict comparisons, so ranges that only touch, such as
	 * 10..20 and 20..30, stay separate, while an exact repeat (a4) is merged.
	 */
	public void addBookselectToDB(int type, String startP, String endP,
			int startSize, int endSize, String comment, String content, String bookId,
			int startPosition, int endPosition) {
		long time = System.currentTimeMillis();
		// Iterates over a copy because deleteBookselect removes entries from bookSelectList during
		// the loop.
		ArrayList<BookSelect> tempList = new ArrayList<BookSelect>();
		tempList.addAll(bookSelectList);
		for (int i = tempList.size() - 1; i >= 0; i--) {
			int a0 = 0;// current start < start <end
			int a1 = 0;// current start < end < end
			int a2 = 0;// start < current start < end
			int a3 = 0;// start < current end < end
			int a4 = 0;// current start==start && current end == end
			BookSelect temp_select = tempList.get(i);
			if ((startPosition > temp_select.startPosition)
					&& (startPosition < temp_select.endPosition)) {
				a0 = 1;
			}
			if ((endPosition > temp_select.startPosition)
					&& (endPosition < temp_select.endPosition)) {
				a1 = 1;
			}
			if ((temp_select.startPosition > startPosition)
					&& (temp_select.startPosition < endPosition)) {
				a2 = 1;
			}
			if ((temp_select.endPosition > startPosition)
					&& (temp_select.endPosition < endPosition)) {
				a3 = 1;
			}
			if (temp_select.endPosition == endPosition
					&& temp_select.startPosition == startPosition) {
				a4 = 1;
			}
			if (a0 == 1 || a1 == 1 || a2 == 1 || a3 == 1 || a4 == 1) {
				// Here the new range starts inside the existing one and runs past it. For example,
				// existing 10..20 and new 15..30 give a0=1 and a3=1. The existing text is kept,
				// and only the part of the new text beyond their longest shared overlap is
				// appended.
				if (a0 == 1 && a1 == 0 || a3 == 1 && a2 == 0) {
					String temp_string = null;
					// Tries suffixes of the existing text from longest down to empty and stops at
					// the first one the new text begins with. The empty suffix always matches, so
					// temp_string is set. For example, "abcde" and "cdefg" stop at "cde", giving
					// "abcdefg".
					for (int j = 0; j <= temp_select.content.length(); j++) {
						temp_string = temp_select.content.substring(j);
						if (content.startsWith(temp_string)) {
							break;
						}
					}
					content = temp_select.content
							+ content.substring(temp_string.length());

				} else if (a1 == 1 && a0 == 0 || a2 == 1 && a3 == 0) {
					// Mirror case: the new range begins before the existing one, so the existing
					// text's non-overlapping tail is appended to the new text.
					String temp_string = null;
					for (int j = 0; j <= content.length(); j++) {
						temp_string = content.substring(j);
						if (temp_select.content.startsWith(temp_string)) {
							break;
						}
					}
					content = content
							+ temp_select.content.substring(temp_string
									.length());
				} else if (a0 == 1 && a1 == 1 || a4 == 1) {
					// Here the new range lies inside the existing one or equals it, so the
					// existing text is kept. When the new range covers the existing one, none of
					// these branches runs and the new text is kept.
					content = temp_select.content;
				}
				if (a0 == 1 && a1 == 0 || a1 == 1 && a0 == 0 || a0 == 1
						&& a1 == 1 || a2 == 1 && a3 == 0 || a3 == 1 && a2 == 0
						|| a2 == 1 && a3 == 1 || a4 == 1) {
					// The merged range takes the smaller start and the larger end, together with
					// that side's paragraph marker and size. With 10..20 and 15..30 it becomes
					// 10..30.
					if (startPosition > temp_select.startPosition) {
						startPosition = temp_select.startPosition;
						startP = temp_select.startP;
						startSize = temp_select.startSize;
					}
					if (endPosition < temp_select.endPosition) {
						endPosition = temp_select.endPosition;
						endP = temp_select.endP;
						endSize = temp_select.endSize;
					}
					// If either type is 1, the result is 1. The existing comment is taken when
					// only it has type 1, and it is appended after a newline when both do. Any
					// other pair of types yields type 0 with an empty comment.
					if (type == 0 && temp_select.type == 1) {
						type = 1;
						comment = temp_select.comment;
					} else if (type == 1 && temp_select.type == 0) {
						type = 1;
					} else if (type == 1 && temp_select.type == 1) {
						type = 1;
						comment = comment + "\n" + temp_select.comment;
					} else {
						type = 0;
						comment = "";
					}
				}
				deleteBookselect(bookId, temp_select);
			}
		}
		// The time is the clock in milliseconds, stored as text in the list and as a long in the
		// table. updateBookSelect later finds the entry by this value.
		bookSelectList.add(new BookSelect(bookId, startP, endP, startSize, endSize,
				startPosition, endPosition, type, comment, content, time + ""));
		if (LogicFace.db == null) {
			LogicFace.db = new DBHelper(LogicFace.currentActivity);
		}
		synchronized (synObj) {
			ContentValues cv = new ContentValues();
			cv.put(BOOK_ID, bookId);
			cv.put(START_P, startP);
			cv.put(END_P, endP);
			cv.put(START_SIZE, startSize);
			cv.put(END_SIZE, endSize);
			cv.put(START_POSITION, startPosition);
			cv.put(END_POSITION, endPosition);
			cv.put(TYPE, type);
			cv.put(COMMENT, comment);
			cv.put(CONTENT, content);
			cv.put(TIME, time);
			LogicFace.db.insert("table_bookselect", cv);
		}
		closeDB();
	}
	/**
	 * Replaces the selection whose time equals the given time. In the list, the latest matching
	 * entry is replaced; in the table, every row with that time is updated. If no cached entry
	 * matches, only the table changes.
	 */
	public void updateBookSelect(int type, String startP, String endP,
				int startSize, int endSize, String comment, String content, String bookId, String time,
				int startPosition, int endPosition) {
		for (int i = bookSelectList.size() - 1; i >= 0; i--) {
			BookSelect temp = bookSelectList.get(i);
			if (time.equals(temp.time)) {
				int position = bookSelectList.indexOf(temp);
				bookSelectList.set(position, new BookSelect(bookId, startP, endP,
						startSize, endSize, startPosition, endPosition, type, 
						comment, content, time));
				break;
			}
		}
		if (LogicFace.db == null) {
			LogicFace.db = new DBHelper(LogicFace.currentActivity);
		}
		synchronized (synObj) {
			ContentValues cv = new ContentValues();
			cv.put(BOOK_ID, bookId);
			cv.put(START_P, startP);
			cv.put(END_P, endP);
			cv.put(START_SIZE, startSize);
			cv.put(END_SIZE, endSize);
			cv.put(START_POSITION, startPosition);
			cv.put(END_POSITION, endPosition);
			cv.put(TYPE, type);
			cv.put(COMMENT, comment);
			cv.put(CONTENT, content);
			cv.put(TIME, time);
			LogicFace.db.update("table_bookselect", cv, new String[] { TIME },
					new String[] { time });
		}
		closeDB();
	}
	 
}
