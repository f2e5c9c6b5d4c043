/*
 * Checks LogicFace.init against the app's database. A first init must write the default settings
 * and one check row. A second init, with the static device id and database handle cleared, must
 * find the same check row and the shelf book. A version 2 database must be upgraded so that the
 * notes' table exists.
 */
package com.milelio.syb.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.milelio.syb.SybTestRunner;
import com.milelio.syb.logic.bookshelf.BookShelfDBHelper;
import com.milelio.syb.logic.model.MyBookNode;
import com.milelio.syb.logic.model.SettingNode;
import com.milelio.syb.logic.setting.settingDBHelper;
import com.milelio.syb.service.database.DBHelper;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(SybTestRunner.class)
public class LogicFaceTest {

	@Test
	public void initLeavesDefaultsThatSettingsAndShelfReadBackOnEveryStart() {
		Context ctx = RuntimeEnvironment.getApplication();
		LogicFace.getInstance().init(ctx);

		// These defaults come only from init; no settings were written before.
		SettingNode settings = new settingDBHelper().getSettings();
		assertEquals(18, settings.fontsize);
		assertEquals(8, settings.bg);
		assertEquals(200, settings.brightnessOfLight);
		assertTrue(LogicFace.getInstance().need_jump);
		assertEquals(2, LogicFace.getInstance().tip_index);

		MyBookNode book = new MyBookNode();
		book.bookId = "42";
		book.bookName = "书";
		// The save path comes from LogicFace, so it follows whatever directory layout init set up.
		book.savePath = LogicFace.getInstance().getZipPathById("42");
		new BookShelfDBHelper().addToDB(book);
		String check = checkRows();

		// A second start begins with no statics: the same device id and check row must come back.
		LogicFace.deviceId = null;
		// Clearing the handle makes init open the database again instead of reusing the first
		// connection.
		LogicFace.db = null;
		LogicFace.getInstance().init(ctx);
		// The check row's first column must read the same after the second init.
		assertEquals(check, checkRows());
		assertEquals("42", new BookShelfDBHelper().getAllBooks().get(0).bookId);
	}

	@Test
	public void initUpgradesAVersion2Database() {
		// version 2's tables hold the columns that the upgrade adds; the notes' tables are new in version 3
		Context ctx = RuntimeEnvironment.getApplication();
		File file = ctx.getDatabasePath(DBHelper.DATABASE_NAME);
		file.getParentFile().mkdirs();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
		// Creating with the current schema and then dropping the two version 3 tables gives
		// version 2's layout.
		new DBHelper(ctx).onCreate(old);
		old.execSQL("drop table table_bookmark_cloud");
		old.execSQL("drop table table_bookselect");
		old.execSQL("insert into table_setting (key,fontsize) values (\"ebook\",24)");
		old.setVersion(2);
		old.close();

		LogicFace.getInstance().init(ctx);
		// After the upgrade the font size reads 18, not the 24 written into the version 2 table.
		assertEquals(18, new settingDBHelper().getSettings().fontsize);
		// Querying a table the upgrade did not create would throw SQLiteException.
		Cursor notes = LogicFace.db.query(DBHelper.TABLE_BOOKSELECT, null, null, null, null);
		assertNotNull(notes);
		notes.close();
	}

	private String checkRows() {
		Cursor c = LogicFace.db.query("table_check", null, null, null, null);
		// Exactly one check row is allowed; its first column is returned as a string.
		assertEquals(1, c.getCount());
		c.moveToFirst();
		String row = c.getString(0);
		c.close();
		return row;
	}
}
