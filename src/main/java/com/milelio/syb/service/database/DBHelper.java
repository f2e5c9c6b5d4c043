/*
 * Opens one SQLite database through SQLiteOpenHelper. It builds a core set of tables on first open
 * and adds columns and tables on upgrade, while the add...Table methods create further tables on
 * demand. Callers then read and write any table by name through generic insert, delete, query and
 * update helpers. These match rows by parallel arrays of column names and values: one column with
 * several values becomes an OR clause, several columns an AND clause. Each helper stores the
 * writable database in the shared db field and runs inside a transaction. The seeding methods
 * insert a default row only when the query helper finds the table empty.
 */
package com.milelio.syb.service.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.util.DES;
import com.milelio.syb.util.MyEncode;

import java.util.Arrays;
import java.util.Vector;

public class DBHelper extends SQLiteOpenHelper {
    /**
     * These names are what callers pass as tableName to the generic helpers; the create statements
     * below spell the same names literally, so a renamed constant must be matched there by hand.
     */
    public static final String TABLE_USER = "table_user";
    public static final String TABLE_TOKEN = "table_accesstoken";
    public static final String TABLE_BOOKSELECT = "table_bookselect";
    public static final String TABLE_MYBOOK = "table_mybook";
    public static final String TABLE_PRODUCT = "table_product";
    public static final String TABLE_CHAPTER = "table_chapter";
    public static final String TABLE_BOOKMARK = "table_bookmark";
    public static final String TABLE_BOOKMARK_CLOUD = "table_bookmark_cloud";
    public static final String TABLE_TRIEDBOOK = "table_triedbook";
    public static final String TABLE_SETTING = "table_setting";
    public static final String TABLE_CHECK = "table_check";
    public static final String TABLE_FAV = "table_fav";
    public static final String TABLE_SHOP_SETTING = "table_shopsetting";
    public static final String TABLE_DATE = "table_date";
    public static final String TABLE_UPLOAD = "table_upload";
    public static final String TABLE_READREPORT = "table_readreport";
    public static final String TABLE_THIPARTY = "table_thiparty";/*第三方信息***/
    public static final String TABLE_ADREPORT = "table_adreport";/*广告上报信息***/
    public static final String TABLE_ANNOUNCE = "table_announce";
    public static final String TABLE_IMGSTAMP = "table_imgstamp";

    /**
     * SQLiteOpenHelper compares this with the version stored in the database file: a fresh file
     * runs onCreate, an older stored version runs onUpgrade, so raising it is what triggers
     * onUpgrade on existing installs.
     */
    private static final int DATABASE_VERSION = 3;
    /**
     * Public and not final, and read by the constructor, so changing it before a DBHelper is built
     * makes that instance open a different file.
     */
    public static String DATABASE_NAME = "cyzk.db";

    /**
     * Shared by every helper method, each of which reassigns it from getWritableDatabase before
     * use; close(SQLiteDatabase) works on its own parameter instead.
     */
    SQLiteDatabase db = null;


    /**
     * Nothing is opened here; the file is opened on the first getWritableDatabase call, and that
     * is when onCreate or onUpgrade runs.
     */
    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Running the nine create statements in one transaction means a failure leaves none of
        // them; the catch returns without marking success, and the finally block still ends the
        // transaction, which then rolls back.
        db.beginTransaction();
        try {
            // These definitions already hold every column that onUpgrade adds with ALTER, so a
            // fresh database matches an upgraded one without needing onUpgrade.
            db.execSQL("create table if not exists table_mybook(bookId text primary key,bookName text,media_type text,authorName text,savePath text not null,encodeType text,bookSize long,getBookSize long,timeStatus long,free Integer,downloadUrl text,catId text,coverPath text,currentPageStart Integer,pageLen Integer,isNewBook Integer,readComplete Integer,installPath text,status Integer)");
            db.execSQL("create table if not exists table_chapter(time text primary key,bookId text,chapterNum Integer,startPoint Integer,freeFlag Integer,type Integer,chapterId Integer,chapterName text)");
            db.execSQL("create table if not exists table_bookmark(time text primary key,bookId text,startPoint Integer,bookmarkName text)");
            db.execSQL("create table if not exists table_setting(key text primary key, typeface  Integer, showMode Integer, showType Integer,orderType Integer,fontsize Integer,fontChangeSize Integer,mode Integer,bg Integer,brightness Integer,brightnessOfLight Integer,brightnessOfNight Integer,readMode Integer,textcolor Integer)");
            db.execSQL("create table if not exists table_triedbook(bookId text primary key)");
            db.execSQL("create table if not exists table_user(name text primary key,pwd text)");
            db.execSQL("create table if not exists table_check(checkid text primary key)");
            db.execSQL("create table if not exists table_bookmark_cloud(time text primary key,bookId text,startPoint Integer,html text,p text,size Integer,type Integer,bookmarkName text)");
            db.execSQL("create table if not exists table_bookselect(time text primary key,bookId text,startP text,endP text,startPosition Integer,endPosition Integer,startSize Integer,endSize Integer,type Integer,content text,comment text)");
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {


        // Every statement runs whatever oldVersion is. An ALTER whose column already exists is
        // skipped. If any other statement throws, the whole transaction rolls back. That includes
        // the font size reset below, and the error is only printed.
        db.beginTransaction();
        try {
            addColumn(db, "ALTER TABLE table_mybook ADD pageLen Integer;");
            addColumn(db, "ALTER TABLE table_mybook ADD isNewBook Integer;");
            addColumn(db, "ALTER TABLE table_mybook ADD readComplete Integer;");
            addColumn(db, "ALTER TABLE table_chapter ADD freeFlag Integer;");
            addColumn(db, "ALTER TABLE table_chapter ADD type Integer;");
            addColumn(db, "ALTER TABLE table_chapter ADD chapterId Integer;");

            addColumn(db, "ALTER TABLE table_setting ADD showType Integer;");
            addColumn(db, "ALTER TABLE table_setting ADD fontChangeSize Integer;");
            addColumn(db, "ALTER TABLE table_setting ADD brightnessOfLight Integer;");
            addColumn(db, "ALTER TABLE table_setting ADD brightnessOfNight Integer;");

            // These two tables did not exist in earlier schemas; "if not exists" turns each
            // statement into a no-op when the table is already there.
            db.execSQL("create table if not exists table_bookmark_cloud(time text primary key,bookId text,startPoint Integer,html text,p text,size Integer,type Integer,bookmarkName text)");
            db.execSQL("create table if not exists table_bookselect(time text primary key,bookId text,startP text,endP text,startPosition Integer,endPosition Integer,startSize Integer,endSize Integer,type Integer,content text,comment text)");
            // The super-big flag is tested first, so if both screen flags are set the size is 38;
            // these are the same three sizes that insertSettingData seeds for the "ebook" row.
            if (LogicFace.isSuperBigScreen) {
                db.execSQL("update table_setting set fontsize = 38 where key =\"ebook\"");
            } else if (LogicFace.isBigScreen) {
                db.execSQL("update table_setting set fontsize = 30 where key =\"ebook\"");
            } else {
                db.execSQL("update table_setting set fontsize = 18 where key =\"ebook\"");
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        // Set after endTransaction whatever the outcome, so it is true even when the upgrade
        // statements were rolled back.
        LogicFace.getInstance().needCopy = true;
    }

    /**
     * Catches only SQLException; any other exception escapes to onUpgrade's catch and rolls back
     * the whole upgrade.
     */
    private void addColumn(SQLiteDatabase db, String sql) {
        try {
            db.execSQL(sql);
        } catch (SQLException e) {
            // The column is already present.
        }
    }

    /**
     * Creates table_date and table_fav in one transaction, so both exist or neither does. "if not
     * exists" makes repeated calls harmless. fav_id is declared Integer primary key, which in
     * SQLite aliases the rowid, so an insert that omits it gets an id assigned.
     */
    public void addFavTable() {
        db = getWritableDatabase();
        db.beginTransaction();
        try {
            db.execSQL("create table if not exists table_date(user_id text primary key,collect_date text)");
            db.execSQL("create table if not exists table_fav(fav_id Integer primary key,user_id text,book_id text,name text,author text,cover text,price text,memo text,collect_date text)");
            db.setTransactionSuccessful();
        } catch (SQLException e) {

            e.printStackTrace();
            return;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Same pattern as addFavTable for the token table; tp_id likewise becomes the rowid alias.
     */
    public void addTokenTable() {
        db = getWritableDatabase();
        db.beginTransaction();
        try {
            db.execSQL("create table if not exists table_accesstoken(tp_id Integer primary key,access_token text,nick_name text,type text,openid text,end_time text)");
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
            return;
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Must run before insertDefaultSettingData, which seeds this table and expects it to exist.
     */
    public void addShopSettingTable() {
        db = getWritableDatabase();
        db.beginTransaction();
        try {
            db.execSQL("create table if not exists table_shopsetting(set_id Integer primary key,needjump Integer,readtip Integer)");
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
            return;
        } finally {
            db.endTransaction();
        }
    }

    public void addUploadTable() {
        db = getWritableDatabase();
        db.beginTransaction();
        try {
            // Repeats most table_mybook columns plus upload-tracking ones; savePath is not null,
            // so any ContentValues inserted here must include it or the insert fails.
            db.execSQL("create table if not exists table_upload(up_id Integer primary key,user_id text,bookName text,bookId text,authorName text,savePath text not null,encodeType text,bookSize long,getBookSize long,timeStatus long,free Integer,downloadUrl text,catId text,coverPath text,currentPageStart Integer,pageLen Integer,isNewBook Integer,installPath text,status Integer,transaction_id text,file_name text,upload_status Integer,update_time Integer,md5 text,type text,fragment_count text,fragments  text)");
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
            return;
        } finally {
            db.endTransaction();
        }
    }

    public void addReadReportTable() {
        db = getWritableDatabase();
        db.beginTransaction();
        try {
            // Same single-statement, idempotent create pattern; rp_id aliases the rowid so inserts
            // may omit it.
            db.execSQL("create table if not exists table_readreport(rp_id Integer primary key,user_id text,book_id text,start text,end text,secs text,ip text)");
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
            return;
        } finally {
            db.endTransaction();
        }
    }

    public void addThiPartyTable() {
        db = getWritableDatabase();
        db.beginTransaction();
        try {
            // Each row is keyed by thi_id, with user_id as a plain column, so nothing here stops
            // several rows for one user.
            db.execSQL("create table if not exists table_thiparty(thi_id Integer primary key,user_id text,from_where Integer,screen_name text,location text,gender text,nick text,birth_year text,birth_month text,birth_day text,country_code text,province_code text,city_code text,sex text,name text,birthday text,country text,province text,city text,hometown text)");
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
            return;
        } finally {
            db.endTransaction();
        }
    }

    public void addAdReportTable() {
        db = getWritableDatabase();
        db.beginTransaction();
        try {
            // Same pattern; report_id is the rowid alias and all other columns are text.
            db.execSQL("create table if not exists table_adreport(report_id Integer primary key,user_id text,type text,ads_id text,ip text,ts text )");
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
            return;
        } finally {
            db.endTransaction();
        }
    }

    public void addAnnounceTable() {
        db = getWritableDatabase();
        db.beginTransaction();
        try {
            // announce_id is the local rowid key, separate from the text id column stored
            // alongside it.
            db.execSQL("create table if not exists table_announce(announce_id Integer primary key,id text,title text,msg text,effective_date text,expire_date text,sync_date text )");
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
            return;
        } finally {
            db.endTransaction();
        }
    }

    public void addImgStampTable() {
        db = getWritableDatabase();
        db.beginTransaction();
        try {
            // Smallest of the on-demand tables: a rowid key and one text timestamp column.
            db.execSQL("create table if not exists table_imgstamp(img_id Integer primary key,start_time text )");
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
            return;
        } finally {
            db.endTransaction();
        }
    }

    public void addProductTable() {
        db = getWritableDatabase();
        db.beginTransaction();
        try {
            // Same pattern; every column except pro_id is text, so numeric-looking fields such as
            // ecoin or rmb are stored as strings.
            db.execSQL("create table if not exists table_product(pro_id Integer primary key,user_id text,buy_date text,term_type text,pay_type text,ecoin text,rmb text,usd text,display text,sync_date text,book_id text,name text,category text,author text,cover text,status text,online text,comment_count text,free text,star text )");
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
            return;
        } finally {
            db.endTransaction();
        }
    }

    public void insertSettingData() {
        try {
            // query opens and ends its own transaction and returns null if it fails; a null cursor
            // is treated like an empty table, so the insert below is attempted in both cases.
            Cursor cursor = query(TABLE_SETTING, null, null, null, null);
            db = getWritableDatabase();
            db.beginTransaction();
            if (cursor == null || cursor.getCount() == 0) {
                if (LogicFace.isSuperBigScreen) {
                    // Values follow the listed column order, not the table's: for example typeface
                    // 1, fontsize 38, bg 8, readMode 0, brightness from
                    // LogicFace.deviceBrightness, brightnessOfLight 200, brightnessOfNight 100,
                    // textcolor 0.
                    db.execSQL("insert into table_setting (key,typeface,showMode,showType,orderType,fontsize,fontChangeSize,mode,bg,readMode,brightness,brightnessOfLight,brightnessOfNight,textcolor) values "
                            + "(\"ebook\",1,0,0,0,38,0,0,8,0," + LogicFace.deviceBrightness + ",200,100,0)");
                } else if (LogicFace.isBigScreen) {
                    db.execSQL("insert into table_setting (key,typeface,showMode,showType,orderType,fontsize,fontChangeSize,mode,bg,readMode,brightness,brightnessOfLight,brightnessOfNight,textcolor) values "
                            + "(\"ebook\",1,0,0,0,30,0,0,8,0," + LogicFace.deviceBrightness + ",200,100,0)");
                } else {
                    db.execSQL("insert into table_setting (key,typeface,showMode,showType,orderType,fontsize,fontChangeSize,mode,bg,readMode,brightness,brightnessOfLight,brightnessOfNight,textcolor) values "
                            + "(\"ebook\",1,0,0,0,18,0,0,8,0," + LogicFace.deviceBrightness + ",200,100,0)");
                }
            }
            // The cursor is only needed for its row count, so it is closed before the transaction
            // commits.
            if (cursor != null) cursor.close();
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /*******
     * 默认设置
     *******/
    public void insertDefaultSettingData() {
        try {
            // Seeds a single row with set_id 0, needjump 1 and readtip 2 only when
            // table_shopsetting is empty, so calling this on every start keeps any saved values.
            Cursor cursor = query(TABLE_SHOP_SETTING, null, null, null, null);
            db = getWritableDatabase();
            db.beginTransaction();
            if (cursor == null || cursor.getCount() == 0) {
                db.execSQL("insert into table_shopsetting (set_id,needjump,readtip) values " + "(0,1,2)");
            }
            if (cursor != null) cursor.close();
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initCheckInfo() {
        // As in the other seeders, only an empty or unreadable table leads to an insert, so the
        // first stored checkid stays for later calls.
        Cursor cursor = query(TABLE_CHECK, null, null, null, null);
        db = getWritableDatabase();
        db.beginTransaction();
        if (cursor == null || cursor.getCount() == 0) {
            try {
                // The stored value is LogicFace.deviceId encrypted by DES.encryptDES with the key
                // MyEncode.a1() returns; any exception from the encryption is caught by the second
                // catch, so no row is written.
                db.execSQL("insert into table_check (checkid) values " + "(\"" + DES.encryptDES(LogicFace.deviceId, MyEncode.a1()) + "\")");
            } catch (SQLException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (cursor != null) cursor.close();
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * SQLiteDatabase.insert reports errors by returning -1 rather than throwing, and that result
     * is dropped, so a failed insert is silent here.
     */
    public void insert(String tableName, ContentValues values) {
        db = getWritableDatabase();
        db.beginTransaction();
        try {
            db.insert(tableName, null, values);
            db.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            db.endTransaction();
        }
    }

    public void insertByBatch(String tableName, Vector<ContentValues> valuesSet) {
        // An empty set returns before the database is even opened.
        if (valuesSet.size() == 0) return;
        db = getWritableDatabase();
        // All rows share one transaction and one commit; because insert returns -1 instead of
        // throwing, a row that fails does not undo the others.
        db.beginTransaction();
        try {
            for (ContentValues values : valuesSet) {
                db.insert(tableName, null, values);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            db.endTransaction();
        }
    }


    public void delete(String tableName, String[] column, String[] value) {
        db = getWritableDatabase();
        db.beginTransaction();
        try {
            // A null column array deletes every row in the table.
            if (column == null) {
                db.delete(tableName, null, null);
            } else if (column.length == 1) {
                if (value.length == 1) {
                    db.delete(tableName, column[0] + " = ?", value);
                } else {
                    // For example, column {"bookId"} and value {"a","b"} give "delete from
                    // table_mybook where  bookId = ? or bookId = ?" with a and b bound.
                    db.execSQL(del_SQL(tableName, createSQL(column, value, value.length)), value);
                }
            } else {
                // Several columns form an AND clause. Arrays.copyOf trims value to column.length,
                // so with columns {"bookId","time"} and values {"a","t1","extra"} only a and t1
                // are bound.
                db.execSQL(del_SQL(tableName, createSQL(column, value, column.length)), Arrays.copyOf(value, column.length));
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            db.endTransaction();
        }
    }

    /* Builds a where clause with one "?" placeholder per value; the values are bound by the caller */
    private String createSQL(String[] column, String[] value, int len) {
        // The leading space keeps the clause apart when it is appended after "where". With column
        // {"a","b"} and len 2 the result is " a = ? and b = ?". Column names are concatenated as
        // given, so they must come from code and not from input.
        StringBuffer str_sql = new StringBuffer(" ");
        if (column.length == 1) {/*一个字段可能有多个值***/
            for (int i = 0; i < len; i++) {
                str_sql.append(column[0] + " = ?");
                if (i < len - 1) {
                    str_sql.append(" or ");
                }
            }
        } else {
            for (int i = 0; i < len; i++) {
                str_sql.append(column[i] + " = ?");
                if (i < len - 1) {
                    str_sql.append(" and ");
                }
            }
        }
        return str_sql.toString();
    }

    /**
     * tableName is joined into the statement text directly; only the where clause uses
     * placeholders.
     */
    private String del_SQL(String tableName, String str_sql) {
        StringBuffer delsql = new StringBuffer("delete from " + tableName + " where " + str_sql);
        return delsql.toString();
    }

    /**
     * columns is the projection, where null returns every column. desc is passed straight through
     * as ORDER BY text, such as "time desc". Null is returned if the query throws, and the caller
     * owns the returned cursor and must close it.
     */
    public Cursor query(String tableName, String[] column, String[] value, String[] columns, String desc) {
        Cursor cur = null;
        db = getWritableDatabase();
        db.beginTransaction();
        try {
            if (column == null) {
                cur = db.query(tableName, columns, null, null, null, null, desc);
            } else if (column.length == 1) {
                if (value.length == 1) {
                    // Same row-matching rules as delete: one value gives an equality test, several
                    // values for one column an OR clause, several columns an AND clause.
                    cur = db.query(tableName, columns, column[0] + "= ?", value, null, null, desc);
                } else {
                    cur = db.query(tableName, columns, createSQL(column, value, value.length), value, null, null, desc);
                }
            } else {
                cur = db.query(tableName, columns, createSQL(column, value, column.length), Arrays.copyOf(value, column.length), null, null, desc);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
        return cur;
    }

    /**
     * values holds the new column contents. Rows are chosen exactly as in delete, and a null
     * column array updates every row.
     */
    public void update(String tableName, ContentValues values, String[] column, String[] value) {
        db = getWritableDatabase();
        db.beginTransaction();
        try {
            if (column == null) {
                db.update(tableName, values, null, null);
            } else if (column.length == 1) {
                if (value.length == 1) {
                    db.update(tableName, values, column[0] + "=?", value);
                } else {
                    db.update(tableName, values, createSQL(column, value, value.length), value);
                }
            } else {
                db.update(tableName, values, createSQL(column, value, column.length), Arrays.copyOf(value, column.length));
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            db.endTransaction();
        }
    }

    /**
     * valuesSet.get(i) is applied to rows matched by value.get(i), and the loop runs value.size()
     * times, so valuesSet needs at least that many entries.
     */
    public void updateByBatch(String tableName, Vector<ContentValues> valuesSet, String[] column, Vector<String[]> value) {
        if (valuesSet.size() == 0)
            return;
        db = getWritableDatabase();
        db.beginTransaction();
        try {
            if (column == null) {
                // With no columns, each ContentValues is applied to all rows in turn, so for a
                // column set by several entries the last one wins.
                for (ContentValues values : valuesSet) {
                    db.update(tableName, values, null, null);
                }
            } else if (column.length == 1) {
                int len = value.size();
                for (int i = 0; i < len; i++) {
                    // With one column only the first element of each value array is used, giving
                    // one equality test per row rather than the OR clause that update builds.
                    db.update(tableName, valuesSet.get(i), column[0] + "=?", new String[]{value.get(i)[0]});
                }
            } else {
                int len = value.size();
                for (int i = 0; i < len; i++) {
                    // Each row's value array is trimmed to column.length and matched with an AND
                    // clause, as in update.
                    db.update(tableName, valuesSet.get(i), createSQL(column, value.get(i), column.length), Arrays.copyOf(value.get(i), column.length));
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            db.endTransaction();
        }
    }

    public void closeDatabase() {
    }

    /**
     * SQLiteOpenHelper.close closes the database it opened; a later getWritableDatabase call
     * reopens it. Any exception is ignored.
     */
    public void closeDB() {
        try {
            close();
        } catch (Exception e) {
        }
    }

    /**
     * Closes only the handle passed in, and only if it is non-null and still open; errors are
     * ignored.
     */
    public void close(SQLiteDatabase db) {
        try {
            if (db != null && db.isOpen()) {
                db.close();
            }
        } catch (Exception e) {
        }
    }
}
