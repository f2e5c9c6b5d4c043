/*
 * Keeps ad click reports in table_adreport so they stay stored until they are sent, using the
 * shared LogicFace.db handle and a lock that is shared by all instances of this class. The type
 * column separates the two kinds of report: rows stored with isRecomApp true are read back under
 * type "1", and rows stored with false under "0". Each method closes the database when it
 * finishes; the reader does so only when its query returned a cursor.
 */
package com.milelio.syb.logic.report;

import android.content.ContentValues;
import android.database.Cursor;

import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.logic.model.report.AdReportItem;
import com.milelio.syb.service.database.DBHelper;

import java.util.ArrayList;
import java.util.List;

public class AdReportDBHelper {
	private String USER_ID = "user_id";
	private String ADS_ID = "ads_id";
	private String IP = "ip";
	private String TS = "ts";
	private String TYPE = "type";
	private static Object synObj = new Object();	
	
	public static void closeDB() {
		if (LogicFace.db != null) {
			LogicFace.db.closeDatabase();
		}
	}
	
	public List<AdReportItem> getAllItems(String type) {
		if (LogicFace.db == null) {
			LogicFace.db = new DBHelper(LogicFace.currentActivity);
		}
		synchronized (synObj) {
			ArrayList<AdReportItem> data = new ArrayList<AdReportItem>();
			// Only rows whose type equals the given string are returned, and no ordering is
			// requested.
			Cursor cursor = LogicFace.db.query("table_adreport",new String[] { TYPE },new String[] { type }, null,null);
			if (null != cursor) {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					do {
						AdReportItem info = new AdReportItem();
						info.user_id = cursor.getString(cursor.getColumnIndex(USER_ID));
						info.ads_id = cursor.getString(cursor.getColumnIndex(ADS_ID));
						info.ip = cursor.getString(cursor.getColumnIndex(IP));
						info.ts = cursor.getString(cursor.getColumnIndex(TS));
						// The type column is read back as text; a stored boolean comes back as "1"
						// or "0", and any other value counts as not recommended.
						if(cursor.getString(cursor.getColumnIndex(TYPE)).equals("1")){
							info.isRecomApp = true;
						}else
						{
							info.isRecomApp = false;				
						}
						data.add(info);
					} while (cursor.moveToNext());
				}
				cursor.close();
				closeDB();
			}				
			return data;
		}
	}	
	
	public void remove(boolean isRecomApp) {
		if (LogicFace.db == null) {
			LogicFace.db = new DBHelper(LogicFace.currentActivity);
		}
		synchronized (synObj) {
			// Deletes every stored report of one kind and leaves the other kind intact.
			if(isRecomApp){
				LogicFace.db.delete("table_adreport",new String[] {TYPE},new String[] {"1"});
			}else{
				LogicFace.db.delete("table_adreport",new String[] {TYPE},new String[] {"0"});
			}
		}
		closeDB();
	}
	
	public void addInfo(AdReportItem info) {
		if (info != null) {
			if (LogicFace.db == null) {
				LogicFace.db = new DBHelper(LogicFace.currentActivity);
			}
			synchronized (synObj) {
				ContentValues cv = new ContentValues();
				cv.put(USER_ID, info.user_id);
				cv.put(ADS_ID, info.ads_id);
				cv.put(IP, info.ip);
				cv.put(TS, info.ts);
				// ContentValues stores the boolean as 1 or 0, which is the value getAllItems and
				// remove filter on.
				cv.put(TYPE, info.isRecomApp);
				LogicFace.db.insert("table_adreport", cv);
			}
			closeDB();
		}
	}	
}
