/*
 * Stores and reads a user's purchased-book records in table_product through the shared
 * LogicFace.db handle, which most methods create from LogicFace.currentActivity when it is still
 * null. Reads map each matching row into a BuyedListItem. Writes turn a Vector of items into
 * ContentValues and pass them to the helper's batch insert or batch update, keyed by user_id and
 * book_id. Database work sits inside one static lock. The two write methods close the database
 * afterwards, while the readers and isExist leave it open.
 */
package com.milelio.syb.logic.product;

import android.content.ContentValues;
import android.database.Cursor;

import com.milelio.syb.logic.FusionCode;
import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.logic.model.store.BuyedListItem;
import com.milelio.syb.service.database.DBHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class ProductDBHelper {
	private String USER_ID = "user_id";
	private String BOOK_ID = "book_id";
	private String SYNC_DATE = "sync_date";
	private String BUY_DATE = "buy_date";
	/**
	 * Static, so every instance of this class waits on the same monitor; only this class's methods
	 * take it.
	 */
	private static Object synObj = new Object();
	
	/**
	 * Closes the shared handle but leaves LogicFace.db non-null, so later calls skip the lazy
	 * creation and reuse the same DBHelper object.
	 */
	public static void closeDB() {
		if (LogicFace.db != null) {
			LogicFace.db.closeDatabase();
		}
	}

	public List<BuyedListItem> getAllItems(String user_id) {
		if (LogicFace.db == null) {
			LogicFace.db = new DBHelper(LogicFace.currentActivity);
		}
		synchronized (synObj) {
			ArrayList<BuyedListItem> data = new ArrayList<BuyedListItem>();
			// Rows are matched on user_id and ordered by buy_date descending, so the newest
			// purchase comes first in the list.
			Cursor cursor = LogicFace.db.query("table_product",new String[] { USER_ID },new String[] { user_id }, null,
					BUY_DATE+" desc");
			if (null != cursor) {
				// An empty result gives an empty list, not null; moveToFirst is reached only when
				// at least one row exists, so the do-while body never runs on an empty cursor.
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					do {
						BuyedListItem info = new BuyedListItem();
						info.book_id = cursor.getString(cursor.getColumnIndex(BOOK_ID));
						info.name = cursor.getString(cursor.getColumnIndex("name"));
						info.author = cursor.getString(cursor.getColumnIndex("author"));
						info.cover = cursor.getString(cursor.getColumnIndex("cover"));
						info.buy_date = cursor.getString(cursor.getColumnIndex(BUY_DATE));
						info.category = cursor.getString(cursor.getColumnIndex("category"));
						info.display = cursor.getString(cursor.getColumnIndex("display"));
						info.syn_time = cursor.getString(cursor.getColumnIndex(SYNC_DATE));
						// The free column is read as text and parsed, so a non-numeric value
						// throws NumberFormatException out of this method.
						info.free = Integer.parseInt(cursor.getString(cursor.getColumnIndex("free")));
						data.add(info);
					} while (cursor.moveToNext());
				}
				cursor.close();
			}
			return data;
		}
	}

	public String getLatestStamp(String user_id) {
		if (LogicFace.db == null) {
			LogicFace.db = new DBHelper(LogicFace.currentActivity);
		}
		synchronized (synObj) {
			String timestamp = null;
			// Sorting by sync_date descending and reading only the first row gives this user's
			// largest sync_date; the result stays null when the user has no rows.
			Cursor cursor = LogicFace.db.query("table_product",new String[] { USER_ID }, new String[] { user_id }, null,
					SYNC_DATE + " desc");
			if (null != cursor) {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					timestamp = cursor.getString(cursor.getColumnIndex(SYNC_DATE));
				}
				cursor.close();
			}
			return timestamp;
		}
	}

	public void addInfo(Vector<BuyedListItem> items) {
		// Does nothing for an empty Vector or when FusionCode.use_id is "00000000"; every row is
		// written under FusionCode.use_id, not under any id the items carry.
		if (!FusionCode.use_id.equals("00000000")&&items.size()!=0) {
			if (LogicFace.db == null) {
				LogicFace.db = new DBHelper(LogicFace.currentActivity);
			}
			synchronized (synObj) {
				Vector<ContentValues> cvvector = new Vector<ContentValues>();
				ContentValues cv;
				for (BuyedListItem item : items) {
					cv = new ContentValues();
					cv.put(USER_ID, FusionCode.use_id);
					cv.put(BOOK_ID, item.book_id);
					cv.put("name", item.name);
					cv.put("author", item.author);
					cv.put("cover", item.cover);
					cv.put(BUY_DATE, item.buy_date);
					cv.put("category", item.category);
					cv.put("display", item.display);
					cv.put(SYNC_DATE, item.syn_time);
					cv.put("free", item.free);
					cvvector.add(cv);
				}
				LogicFace.db.insertByBatch("table_product",cvvector);
			}
			closeDB();
		}
	}
	
	//判断当前的booksid是否已经在数据库中存在过  true 存在，false 不存在
	public boolean isExist(String book_id){
		boolean isExist = false;
		synchronized (synObj) {
			Cursor cursor = LogicFace.db.query("table_product",new String[] {USER_ID,BOOK_ID},new String[] {FusionCode.use_id,book_id}, null, null);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					isExist = true;
				}
				cursor.close();
			}
		}
		return isExist;
	}

	public void updateProductToDB(Vector<BuyedListItem> list){
		// Only display, sync_date and buy_date are rewritten; the other columns keep their stored
		// values.
		if (!FusionCode.use_id.equals("00000000")&&list.size()!=0) {
			if (LogicFace.db == null) {
				LogicFace.db = new DBHelper(LogicFace.currentActivity);
			}
			synchronized (synObj) {
				Vector<ContentValues> cvValues = new Vector<ContentValues>();
				ContentValues values;
				String[] ids = null;
				Vector<String[]> idvalues = new Vector<String[]>();

				for (BuyedListItem item : list) {
					values = new ContentValues();
					values.put("display", item.display);
					values.put(SYNC_DATE, item.syn_time);
					values.put(BUY_DATE, item.buy_date);
					cvValues.add(values);				
					
					// The two Vectors are built in step, entry i of each coming from the same
					// item, and are passed to updateByBatch together with the key columns user_id
					// and book_id.
					ids = new String[] { FusionCode.use_id, item.book_id };
					idvalues.add(ids);
				}
				LogicFace.db.updateByBatch("table_product", cvValues, new String[]{USER_ID,BOOK_ID} , idvalues);			
			}
			closeDB();
		}
	}
}
