/*
 * Reads and writes the reader's display settings as one row of table_setting, through the shared
 * handle in LogicFace.db. Each data call first creates that handle from LogicFace.currentActivity
 * if it is missing. It then runs its query or update under a class-wide lock and closes the
 * database afterwards. The string fields name the table's columns and are used both to copy
 * columns into a SettingNode and to build the ContentValues written back.
 */
package com.milelio.syb.logic.setting;

import android.content.ContentValues;
import android.database.Cursor;

import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.logic.model.SettingNode;
import com.milelio.syb.service.database.DBHelper;

/**
 * 设置表的数据库操作Helper,目前暂时有一个表
 * 
 */
public class settingDBHelper {

	/**
	 * Static, so every instance of this helper takes the same lock; it only orders calls made
	 * through this class, not other users of LogicFace.db.
	 */
	private static Object synObj = new Object();

	// 阅读设置存入DB
	public String SHOWMODE = "showMode";
	public String SHOWTYPE = "showType";
	public String ORDERTYPE = "orderType";
	public String TYPEFACE = "typeface";
	public String FONTSIZE = "fontsize";
	public String FONTCHANGESIZE = "fontChangeSize";
	public String MODE = "mode";
	public String BG = "bg";
	public String TEXTCOLOR = "textcolor";
	public String READMODE = "readMode";
	public String FIRSTBOOKID = "firstBookId";
	public String CURRENTPAGESTART = "currentPageStart";
	public String BRIGHTNESS = "brightness";
	public String BRIGHTNESSOFLIGHT = "brightnessOfLight";
	public String BRIGHTNESSOFNIGHT = "brightnessOfNight";
	public String KEY = "key";

	public settingDBHelper() {
		initSettingDBHelper();
	}

	/**
	 * Called by the constructor; it does nothing when the shared handle already exists.
	 */
	public void initSettingDBHelper() {
		if (LogicFace.db == null) {
			LogicFace.db = new DBHelper(LogicFace.currentActivity);
		}
	}

	/**
	 * 关闭数据库
	 */
	public static void closeDB() {
		if (LogicFace.db != null) {
			LogicFace.db.closeDatabase();
		}
	}

	/**
	 * Only the first row is read. When the table is empty the returned node keeps its default
	 * field values. The database is closed only on the path where the query returned a cursor.
	 */
	public SettingNode getSettings() {
		if (LogicFace.db == null) {
			LogicFace.db = new DBHelper(LogicFace.currentActivity);
		}

		synchronized (synObj) {
			SettingNode aNode = new SettingNode();
			Cursor cursor = LogicFace.db.query("table_setting", null, null, null, null);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					aNode.typeface = cursor.getInt(cursor.getColumnIndex(TYPEFACE));
					aNode.fontsize = cursor.getInt(cursor.getColumnIndex(FONTSIZE));
					aNode.fontChangeSize = cursor.getInt(cursor.getColumnIndex(FONTCHANGESIZE));
					aNode.showMode = cursor.getInt(cursor.getColumnIndex(SHOWMODE));
					aNode.showType = cursor.getInt(cursor.getColumnIndex(SHOWTYPE));
					aNode.orderType = cursor.getInt(cursor.getColumnIndex(ORDERTYPE));
					aNode.mode = cursor.getInt(cursor.getColumnIndex(MODE));
					aNode.bg = cursor.getInt(cursor.getColumnIndex(BG));
					aNode.textcolor = cursor.getInt(cursor.getColumnIndex(TEXTCOLOR));
					aNode.readMode = cursor.getInt(cursor.getColumnIndex(READMODE));
					aNode.brightness = cursor.getInt(cursor.getColumnIndex(BRIGHTNESS));
					aNode.brightnessOfLight = cursor.getInt(cursor.getColumnIndex(BRIGHTNESSOFLIGHT));
					aNode.brightnessOfNight = cursor.getInt(cursor.getColumnIndex(BRIGHTNESSOFNIGHT));
				}

				cursor.close();
				closeDB();
			}
			return aNode;
		}
	}

	/**
	 * 将阅读设置更新到数据库
	 */
	public void updateSettingNodeToDB(SettingNode aNode) {
		if (aNode != null) {
			if (LogicFace.db == null) {
				LogicFace.db = new DBHelper(LogicFace.currentActivity);
			}

			synchronized (synObj) {
				ContentValues values = new ContentValues();
				values.put(TYPEFACE, aNode.typeface);
				values.put(FONTSIZE, aNode.fontsize);
				values.put(FONTCHANGESIZE, aNode.fontChangeSize);
				values.put(SHOWMODE, aNode.showMode);
				values.put(SHOWTYPE, aNode.showType);
				values.put(ORDERTYPE, aNode.orderType);
				values.put(MODE, aNode.mode);
				values.put(BG, aNode.bg);
				values.put(TEXTCOLOR, aNode.textcolor);
				values.put(READMODE, aNode.readMode);
				values.put(BRIGHTNESS, aNode.brightness);
				values.put(BRIGHTNESSOFLIGHT, aNode.brightnessOfLight);
				values.put(BRIGHTNESSOFNIGHT, aNode.brightnessOfNight);
				// The row is chosen by its key column being ebook, so the settings live in one
				// fixed row that each call overwrites instead of adding new rows.
				LogicFace.db.update("table_setting", values,
						new String[] { KEY }, new String[] { "ebook" });
			}
			closeDB();
		}
	}
}
