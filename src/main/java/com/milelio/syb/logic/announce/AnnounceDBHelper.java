/*
 * Reads, writes and clears rows of the table_announce SQLite table through the shared LogicFace.db
 * helper, creating that helper from LogicFace.currentActivity when it is null. Every query, insert
 * and delete runs inside a lock on one static object, so these calls are serialized across all
 * instances. Each public method ends by calling closeDB on the shared helper; the two readers do
 * so only when their cursor is non-null.
 */
package com.milelio.syb.logic.announce;

import android.content.ContentValues;
import android.database.Cursor;

import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.logic.model.announce.AnnounceItem;
import com.milelio.syb.service.database.DBHelper;

import java.util.ArrayList;
import java.util.List;

public class AnnounceDBHelper {
    /**
     * Static so that every instance shares one lock, matching the single LogicFace.db they all
     * use.
     */
    private static Object synObj = new Object();

    //sqlite数据库列名称
    private String ID = "id";
    private String TITLE = "title";
    private String MSG = "msg";
    private String EFF_DATE = "effective_date";
    private String EX_DATE = "expire_date";
    private String SYN_DATE = "sync_date";

    public AnnounceDBHelper() {
    }

    /**
     * Static because it acts on the shared LogicFace.db rather than on this instance. It does
     * nothing when no helper exists and leaves the LogicFace.db reference in place after closing.
     */
    public static void closeDB() {
        if (LogicFace.db != null) {
            LogicFace.db.closeDatabase();
        }
    }

    /**
     *数据库查询所有公告
     */
    public List<AnnounceItem> getAllItems() {
        if (null == LogicFace.db) {
            LogicFace.db = new DBHelper(LogicFace.currentActivity);
        }
        synchronized (synObj) {
            List<AnnounceItem> data = new ArrayList<AnnounceItem>();
            // No selection columns or values are passed, so every announcement row is read in the
            // order the query returns them.
            Cursor c = LogicFace.db.query("table_announce",
                    null, null, null, null);
            if (c != null) {
                // An empty table gives an empty list, never null.
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    do {
                        AnnounceItem info = new AnnounceItem();
                        info.id = c.getString(c.getColumnIndex(ID));
                        info.title = c.getString(c.getColumnIndex(TITLE));
                        info.msg = c.getString(c.getColumnIndex(MSG));
                        info.effective_date = c.getString(c.getColumnIndex(EFF_DATE));
                        info.expire_date = c.getString(c.getColumnIndex(EX_DATE));
                        info.sync_date = c.getString(c.getColumnIndex(SYN_DATE));
                        data.add(info);
                    } while (c.moveToNext());
                }
                c.close();
                closeDB();
            }
            return data;
        }
    }

    /**
     * Returns the sync_date of the last row the query returns. It gives "0" when the table is
     * empty or no cursor comes back, and AnnounceManager reads it once when it is constructed.
     */
    public String getSyn_date() {
        String result = "0";
        if (null == LogicFace.db) {
            LogicFace.db = new DBHelper(LogicFace.currentActivity);
        }
        synchronized (synObj) {
            Cursor c = LogicFace.db.query("table_announce",
                    null, null, null, null);
            if (c != null) {
                if (c.getCount() > 0) {
                    c.moveToLast();
                    result = c.getString(c.getColumnIndex(SYN_DATE));
                }
                c.close();
                closeDB();
            }
            return result;
        }
    }

    /**
     * Deletes every announcement row, since no column or value filter is given, and then closes
     * the shared database outside the lock.
     */
    public void remove() {
        if (null == LogicFace.db) {
            LogicFace.db = new DBHelper(LogicFace.currentActivity);
        }
        synchronized (synObj){
            LogicFace.db.delete("table_announce",null,null);
        }
        closeDB();
    }

    /**
     * 数据库操作 : 插入公告
     * 
     * @param list
     */
    public void addInfo(List<AnnounceItem> list) {
        // A null list returns at once without creating or closing the database helper; an empty
        // list still ends in closeDB.
        if (null == list) {
            return;
        }
        if (null == LogicFace.db) {
            LogicFace.db = new DBHelper(LogicFace.currentActivity);
        }
        synchronized (synObj) {

            // Each item becomes one insert of six columns; the item's type field is not among
            // them.
            for (AnnounceItem current : list) {
                ContentValues values = new ContentValues();
                values.put(ID, current.id);
                values.put(TITLE, current.title);
                values.put(MSG, current.msg);
                values.put(EFF_DATE, current.effective_date);
                values.put(EX_DATE, current.expire_date);
                values.put(SYN_DATE, current.sync_date);
                LogicFace.db.insert("table_announce", values);
            }
        }
        closeDB();
    }

}
