/*
 * Stores the image-cache start timestamp as text in table_imgstamp on the shared LogicFace.db,
 * opening it on demand. Each access takes the static synObj lock. Reads and clears close the
 * shared database afterwards; addTimeStamp does not.
 */
package com.milelio.syb.logic.img;

import android.content.ContentValues;
import android.database.Cursor;

import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.service.database.DBHelper;

public class ImgControlDBHelper {
    
    private static Object synObj = new Object();
	
	public ImgControlDBHelper(){
		
	}
	
	public static void closeDB() {
	    if (LogicFace.db != null) {
	        LogicFace.db.closeDatabase();
	    }
	}
	
	/**
	 * Returns the start_time text of the first row, or null when there is no cursor or the table
	 * is empty.
	 */
	public String getStart_time(){
		String state = null;
	    if (LogicFace.db == null) {
	        LogicFace.db = new DBHelper(LogicFace.currentActivity);
	    }
	    synchronized (synObj) {
	    	    
	        Cursor cursor = LogicFace.db.query("table_imgstamp", null, null, null, null);
	
	        if (cursor != null) {
	     
	            if (cursor.getCount() > 0) {
	                cursor.moveToFirst();
	                state = cursor.getString(cursor.getColumnIndex("start_time"));
	            }
	            cursor.close();
	            closeDB();
	        }
	
	    }
	    return state;
	}
	
	/**
     * 清空记录
     */
    public void clear() {
        if (LogicFace.db == null) {
            LogicFace.db = new DBHelper(LogicFace.currentActivity);
        }
        synchronized (synObj) {
            // Deletes every row, so the next getStart_time returns null.
            LogicFace.db.delete("table_imgstamp", null, null);
        }
        closeDB();
    }
	
	/**
	 * Inserts without clearing first, so repeated calls add rows while getStart_time still reads
	 * only the first one.
	 */
	public void addTimeStamp(String time){
		if (time == null) {
            return;
        }
        if (LogicFace.db == null) {
            LogicFace.db = new DBHelper(LogicFace.currentActivity);
        }
        synchronized (synObj) {
            ContentValues cv = new ContentValues();
            cv.put("start_time", time);
            LogicFace.db.insert("table_imgstamp", cv);
        }
	}
}
