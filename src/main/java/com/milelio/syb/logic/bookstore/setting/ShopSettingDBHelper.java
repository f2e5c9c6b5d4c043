/*
 * Reads and writes the single shop settings row in table_shopsetting through the shared
 * LogicFace.db, opening it on demand. getInfo builds a ShopSetInfo from the first row, or returns
 * the defaults when the table is empty. addInfo first empties the table with clear and then
 * inserts one row, so the table holds at most one row. Every method takes the class-wide synObj
 * lock around the database call and closes the shared database afterwards.
 */
package com.milelio.syb.logic.bookstore.setting;

import android.content.ContentValues;
import android.database.Cursor;

import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.service.database.DBHelper;

public class ShopSettingDBHelper {

    private String DOWNLOADSET = "needjump";

    private String READ_TIP = "readtip";

    /**
     * Static, so every ShopSettingDBHelper instance takes the same lock on table_shopsetting.
     */
    private static Object synObj = new Object();

    /**
     * 初始化配置的DBHelper类
     */
    public ShopSettingDBHelper() {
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
     * 查询配置项信息
     *
     * @return 缓存记录
     */
    public ShopSetInfo getInfo() {

        if (LogicFace.db == null) {
            LogicFace.db = new DBHelper(LogicFace.currentActivity);
        }
        synchronized (synObj) {
            ShopSetInfo info = new ShopSetInfo();
            // Reads the whole table but uses only the first row; an empty table leaves info at its
            // defaults (need_jump true, read_tip 0).
            Cursor cursor = LogicFace.db.query("table_shopsetting", null, null, null, null);

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    int temp = cursor.getInt(cursor.getColumnIndex(DOWNLOADSET));
                    // addInfo stores the boolean, which ContentValues writes as 1 or 0, so 1 reads
                    // back as true and any other value as false.
                    info.need_jump = temp == 1 ? true : false;
                    info.read_tip = cursor.getInt(cursor.getColumnIndex(READ_TIP));
                }

                cursor.close();
                // Runs only when a cursor came back; a null cursor skips the close and still
                // returns the defaults.
                closeDB();
            }

            return info;
        }
    }

    /**
     * 清空记录
     */
    public void clear() {
        if (LogicFace.db == null) {
            LogicFace.db = new DBHelper(LogicFace.currentActivity);
        }
        synchronized (synObj) {
            LogicFace.db.delete("table_shopsetting", null, null);
        }
        closeDB();
    }

    /**
     * 添加缓存记录
     *
     * @param info
     *            缓存信息
     */
    public void addInfo(ShopSetInfo info) {
        if (info == null) {
            return;
        }
        if (LogicFace.db == null) {
            LogicFace.db = new DBHelper(LogicFace.currentActivity);
        }

        // Clearing before the insert keeps the table to one row, so getInfo's first-row read sees
        // the latest values.
        clear();
        synchronized (synObj) {
            ContentValues cv = new ContentValues();
            cv.put(DOWNLOADSET, info.need_jump);
            cv.put(READ_TIP, info.read_tip);
            LogicFace.db.insert("table_shopsetting", cv);
        }
        closeDB();
    }

}
