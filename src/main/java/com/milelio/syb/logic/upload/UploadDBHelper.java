/*
 * Maps upload tasks between MyBookNode objects and rows of table_upload through the shared handle
 * LogicFace.db, which each method creates from LogicFace.currentActivity when missing. addToDB
 * adds rows, updateTaskToDB rewrites them keyed on book id and task type, and updateFragmentToDB
 * replaces only the fragment string; rows are deleted one by one or all at once.
 * getAllTaskByUserId rebuilds full nodes, parses stored fragment ranges, folds raw status codes
 * into a few fixed values and derives a download percentage from the local file size. All access
 * runs under one class-wide lock. The reads and removeAllFromDB close the database afterwards,
 * while single-row writes and deletes leave it open for the caller to close.
 */
package com.milelio.syb.logic.upload;

import android.content.ContentValues;
import android.database.Cursor;

import com.milelio.syb.logic.FusionCode;
import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.logic.model.MyBookNode;
import com.milelio.syb.logic.model.UploadFragment;
import com.milelio.syb.service.database.DBHelper;
import com.milelio.syb.service.database.FileHelper;

import java.util.ArrayList;
import java.util.List;

public class UploadDBHelper {

	/**
	 * Static lock shared by every instance, so reads and writes made through this class do not
	 * interleave with each other.
	 */
	private static Object synObj = new Object();

	public static final String BOOK_ID = "bookId";
	public static final String CAT_ID = "catId";
	public static final String BOOK_NAME = "bookName";
	public static final String USER_ID = "user_id";
	public static final String FREE = "free";
	/**
	 * The pairs CATID and CAT_ID, COVERPATH and BOOKCOVER_PATH, and INSTALLPATH and INSTALL_PATH
	 * each name the same column, so code using different constants of a pair still reads and
	 * writes one column.
	 */
	public static final String CATID = "catId";
	public static final String AUTHOR_NAME = "authorName";
	public static final String ISNEWBOOK = "isNewBook";
	public static final String BOOKCOVER_PATH = "coverPath";
	public static final String COVERPATH = "coverPath";
	public static final String INSTALL_PATH = "installPath";
	public static final String CURRENTPAGESTART = "currentPageStart";
	public static final String PAGELEN = "pageLen";
	public static final String ENCODETYPE = "encodeType";
	public static final String GETBOOK_SIZE = "getBookSize"; // 已经下载好的文件的大小
	public static final String DOWNLOAD_URL = "downloadUrl";
	public static final String BOOK_SIZE = "bookSize"; // 总的文件的大小
	public static final String SAVE_PATH = "savePath"; // 文件的保存路径
	public static final String STATUS = "status";
	public static final String INSTALLPATH = "installPath";
	public static final String TIME_STATUS = "timeStatus";
	public static final String FILE_NAME = "file_name";
	public static final String TRANSACTION_ID = "transaction_id";
	public static final String UPLOAD_STATUS = "upload_status";
	public static final String UP_TIME = "update_time";
	public static final String MD5 = "md5";
	public static final String TYPE = "type";
	public static final String FRAG_COUNT = "fragment_count";
	public static final String FRAGMENTS = "fragments";

	/**
	 * Returns only book ids, newest timeStatus first; every other node field keeps its default. An
	 * empty table gives an empty list.
	 */
	public List<MyBookNode> getAllTask() {
		if (LogicFace.db == null) {
			LogicFace.db = new DBHelper(LogicFace.currentActivity);
		}

		synchronized (synObj) {
			List<MyBookNode> itemList = new ArrayList<MyBookNode>();
			Cursor cursor = LogicFace.db.query("table_upload", null, null, null, TIME_STATUS + " desc");
			if (cursor != null) {
				if (cursor.getCount() > 0) {

					cursor.moveToFirst();
					do {
						MyBookNode aNode = new MyBookNode();
						aNode.bookId = cursor.getString(cursor.getColumnIndex(BOOK_ID));
						itemList.add(aNode);
					} while (cursor.moveToNext());
				}
				cursor.close();
				if (LogicFace.db != null) {
					LogicFace.db.closeDatabase();
				}
			}
			return itemList;
		}
	}
	/**
	 * The query has no selection, so every row is returned regardless of user id, newest
	 * timeStatus first, with each stored column copied into its node.
	 */
	public List<MyBookNode> getAllTaskByUserId() {
		if (LogicFace.db == null) {
			LogicFace.db = new DBHelper(LogicFace.currentActivity);
		}

		synchronized (synObj) {
			List<MyBookNode> itemList = new ArrayList<MyBookNode>();
			Cursor cursor = LogicFace.db.query("table_upload", null, null, null, TIME_STATUS + " desc");
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					do {
						MyBookNode aNode = new MyBookNode();
						aNode.bookId = cursor.getString(cursor.getColumnIndex(BOOK_ID));
						aNode.user_id = cursor.getString(cursor.getColumnIndex(USER_ID));
						aNode.free = cursor.getInt(cursor.getColumnIndex(FREE));
						aNode.catid = cursor.getString(cursor.getColumnIndex(CATID));
						aNode.bookName = cursor.getString(cursor.getColumnIndex(BOOK_NAME));
						aNode.authorName = cursor.getString(cursor.getColumnIndex(AUTHOR_NAME));
						aNode.coverPath = cursor.getString(cursor.getColumnIndex(COVERPATH));
						aNode.installPath = cursor.getString(cursor.getColumnIndex(INSTALL_PATH));// 实际文件的保存路径
						aNode.currentPageStart = cursor.getInt(cursor.getColumnIndex(CURRENTPAGESTART)); // 阅读的当前页码
						aNode.pageLen = cursor.getInt(cursor.getColumnIndex(PAGELEN));
						aNode.isNewBook = cursor.getInt(cursor.getColumnIndex(ISNEWBOOK));
						aNode.encodeType = cursor.getString(cursor.getColumnIndex(ENCODETYPE));
						aNode.url = cursor.getString(cursor.getColumnIndex(DOWNLOAD_URL));
						aNode.fileSize = cursor.getLong(cursor.getColumnIndex(BOOK_SIZE));
						aNode.savePath = cursor.getString(cursor.getColumnIndex(SAVE_PATH)); // 文件的保存路径
						aNode.getfileSize = cursor.getLong(cursor.getColumnIndex(GETBOOK_SIZE));
						aNode.status = cursor.getInt(cursor.getColumnIndex(STATUS));
						aNode.timeStatus = cursor.getLong(cursor.getColumnIndex(TIME_STATUS));
						aNode.fileName = cursor.getString(cursor.getColumnIndex(FILE_NAME));
						aNode.transaction_id = cursor.getString(cursor.getColumnIndex(TRANSACTION_ID));
						// needInitUpload is true exactly when no transaction id was stored for the
						// row.
						aNode.needInitUpload = aNode.transaction_id == null;
						aNode.update_time = cursor.getInt(cursor.getColumnIndex(UP_TIME));
						aNode.upload_status = cursor.getInt(cursor.getColumnIndex(UPLOAD_STATUS));
						aNode.md5 = cursor.getString(cursor.getColumnIndex(MD5));
						// The type column is read as a string and parsed, so a null or non-numeric
						// value throws NumberFormatException and aborts the whole read.
						aNode.taskType = Integer.parseInt(cursor.getString(cursor.getColumnIndex(TYPE)));
						aNode.fragments_str = cursor.getString(cursor.getColumnIndex(FRAGMENTS));
						// 分片格式: "start,end;start,end;..."
						if(aNode.fragments_str != null && !aNode.fragments_str.equals("")){
							// Each segment becomes a fragment holding start, end and their
							// difference as leng, all kept as strings; for example 0,100;100,250
							// gives lengths 100 and 150. A segment without a comma, or with
							// non-integer bounds, throws. The list is cleared first so it holds
							// only the stored ranges.
							String[] str_array = aNode.fragments_str.split(";");
							int length = str_array.length;
							aNode.fragments.clear();
							for (int i = 0; i < length; i++) {
								UploadFragment frag = new UploadFragment();
								frag.start = str_array[i].substring(0,str_array[i].indexOf(","));
								frag.end = str_array[i].substring(str_array[i].indexOf(",")+1,str_array[i].length());
								int leng = Integer.parseInt(frag.end)-Integer.parseInt(frag.start);
								frag.leng = leng+"";
								aNode.fragments.add(frag);
							}
						}
						
						// 按状态区间归并为固定状态
						if (aNode.status != 9) {
							// Raw codes are folded into fixed values: 3 or less becomes 2, 4 to 7
							// becomes 6, and 8 to 17 except 9 becomes 17, while 9 and anything
							// from 18 up are kept. For example a stored 5 is returned as 6.
							if (aNode.status <= 3) {
								aNode.status = 2;
							} else if (aNode.status > 3 && aNode.status <= 7) {
								aNode.status = 6;
							} else if (aNode.status > 7 && aNode.status < 18) {
								aNode.status = 17;
							}
						}

						// The stored getBookSize value is replaced by the real size of the file at
						// savePath, so progress reflects what is on disk.
						long filesize = FileHelper.getLocalFileSize(aNode.savePath);
						aNode.getfileSize = filesize;
						// A full, non-empty file reports 100 unless the status is 2. Otherwise one
						// is added to the divisor, which avoids dividing by zero when fileSize is
						// 0 but keeps a complete file just below 100: 1000 of 1000 bytes gives
						// 100000 / 1001 = 99, and 500 of 1000 gives 49.
						if (filesize != 0 && filesize == aNode.fileSize&&aNode.status!=2) {
							aNode.downloadPercent = 100;
						} else {
							aNode.downloadPercent = (int) ((filesize * 100) / (aNode.fileSize + 1));
						}
						itemList.add(aNode);
					} while (cursor.moveToNext());
				}
				cursor.close();
				if (LogicFace.db != null) {
					LogicFace.db.closeDatabase();
				}
			}
			return itemList;
		}
	}

	/**
	 * Matches on bookId alone, unlike updateTaskToDB, which also matches type. The database stays
	 * open, so a caller looping over tasks can close it once at the end.
	 */
	public void removeTaskFromDB(MyBookNode bookNode) {
		if (LogicFace.db == null) {
			LogicFace.db = new DBHelper(LogicFace.currentActivity);
		}

		synchronized (synObj) {
			LogicFace.db.delete("table_upload", new String[] { BOOK_ID },
					new String[] { bookNode.bookId });
		}
	}
	/**
	 * Passes no column or value filter to delete, then closes the database.
	 */
	public void removeAllFromDB() {
		if (LogicFace.db == null) {
			LogicFace.db = new DBHelper(LogicFace.currentActivity);
		}

		synchronized (synObj) {
			LogicFace.db.delete("table_upload", null, null);
		}
		if (LogicFace.db != null) {
			LogicFace.db.closeDatabase();
		}
	}

	/**
	 * 将一个上传任务增加到数据库
	 */
	public void addToDB(MyBookNode aNode, boolean savePreUser) {
		// A null node is ignored. The user id written is FusionCode.use_id when savePreUser is
		// true and the fixed string 00000000 otherwise. The fragment count comes from the parsed
		// fragments list, while the fragment string is stored as it is held on the node.
		if (aNode != null) {

			if (LogicFace.db == null) {
				LogicFace.db = new DBHelper(LogicFace.currentActivity);
			}
			
			synchronized (synObj) {
				ContentValues values = new ContentValues();
				if(savePreUser){
					values.put(USER_ID, FusionCode.use_id);
				}else{
					values.put(USER_ID, "00000000");
				}
				values.put(BOOK_ID, aNode.bookId);
				values.put(FREE, aNode.free);
				values.put(CATID, aNode.catid);
				values.put(BOOK_NAME, aNode.bookName);
				values.put(AUTHOR_NAME, aNode.authorName);
				values.put(BOOKCOVER_PATH, aNode.coverPath);
				values.put(INSTALLPATH, aNode.installPath);
				values.put(CURRENTPAGESTART, aNode.currentPageStart);
				values.put(PAGELEN, aNode.pageLen);
				values.put(ISNEWBOOK, aNode.isNewBook);
				values.put(ENCODETYPE, aNode.encodeType);
				values.put(DOWNLOAD_URL, aNode.url);
				values.put(BOOK_SIZE, aNode.fileSize);
				values.put(SAVE_PATH, aNode.savePath);
				values.put(GETBOOK_SIZE, aNode.getfileSize);
				values.put(STATUS, aNode.status);
				values.put(TIME_STATUS, aNode.timeStatus);
				values.put(FILE_NAME, aNode.fileName);
				values.put(TRANSACTION_ID, aNode.transaction_id);
				values.put(UPLOAD_STATUS, aNode.upload_status);
				values.put(UP_TIME, aNode.update_time);
				values.put(MD5, aNode.md5);
				values.put(TYPE, aNode.taskType);
				values.put(FRAG_COUNT, aNode.fragments.size());
				values.put(FRAGMENTS, aNode.fragments_str);
				
				// Inserts a new row and leaves the database open for the caller.
				LogicFace.db.insert("table_upload", values);
			}
		}
	}

	/**
	 * Rewrites every column except bookId and matches the row by bookId and the in-memory taskType
	 * together, so the stored type must equal the node's current taskType for the row to be found.
	 * A null node is ignored.
	 */
	public void updateTaskToDB(MyBookNode aNode) {
		if (aNode != null) {

			if (LogicFace.db == null) {
				LogicFace.db = new DBHelper(LogicFace.currentActivity);
			}
			
			synchronized (synObj) {
				ContentValues values = new ContentValues();
				values.put(USER_ID, aNode.user_id);
				values.put(FREE, aNode.free);
				values.put(CATID, aNode.catid);
				values.put(BOOK_NAME, aNode.bookName);
				values.put(AUTHOR_NAME, aNode.authorName);
				values.put(BOOKCOVER_PATH, aNode.coverPath);
				values.put(INSTALLPATH, aNode.installPath);
				values.put(CURRENTPAGESTART, aNode.currentPageStart);
				values.put(PAGELEN, aNode.pageLen);
				values.put(ISNEWBOOK, aNode.isNewBook);
				values.put(ENCODETYPE, aNode.encodeType);
				values.put(DOWNLOAD_URL, aNode.url);
				values.put(BOOK_SIZE, aNode.fileSize);
				values.put(SAVE_PATH, aNode.savePath);
				values.put(GETBOOK_SIZE, aNode.getfileSize);
				values.put(STATUS, aNode.status);
				values.put(TIME_STATUS, aNode.timeStatus);
				values.put(FILE_NAME, aNode.fileName);
				values.put(TRANSACTION_ID, aNode.transaction_id);
				values.put(UPLOAD_STATUS, aNode.upload_status);
				values.put(UP_TIME, aNode.update_time);
				values.put(MD5, aNode.md5);
				values.put(TYPE, aNode.taskType);
				values.put(FRAG_COUNT, aNode.fragments.size());
				values.put(FRAGMENTS, aNode.fragments_str);
				
				LogicFace.db.update("table_upload", values,
						new String[] { BOOK_ID, TYPE },
						new String[] { aNode.bookId,aNode.taskType +"" });
			}
		}
	}
	
	/**
	 * Replaces only the fragments column for rows with the given book id and leaves fragment_count
	 * as it was; a null string is ignored and nothing is written.
	 */
	public void updateFragmentToDB(String fragments,String book_id) {
		if (fragments != null) {

			if (LogicFace.db == null) {
				LogicFace.db = new DBHelper(LogicFace.currentActivity);
			}
			
			synchronized (synObj) {
				ContentValues values = new ContentValues();
				values.put(FRAGMENTS, fragments);
				LogicFace.db.update("table_upload", values,
						new String[] { BOOK_ID },
						new String[] { book_id });
			}
		}
	}
}
