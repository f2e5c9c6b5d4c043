/*
 * Saves the single locally remembered account in table_user and third-party access tokens in
 * table_accesstoken, both through the shared LogicFace.db helper under one class-wide lock.
 * Passwords are stored DES-encrypted with the key from MyEncode.a1() and are decrypted again on
 * read. addToken keeps at most one token per type, and updateToken fills in a token's nick_name
 * later.
 */
package com.milelio.syb.logic.user;

import android.content.ContentValues;
import android.database.Cursor;

import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.logic.model.share.ShareToken;
import com.milelio.syb.service.database.DBHelper;
import com.milelio.syb.util.DES;
import com.milelio.syb.util.MyEncode;

import java.util.ArrayList;
import java.util.List;

public class UserDBHelper {
	private String NAME = "name";
	private String PASSWORD = "pwd";

	public static void closeDB() {
		if (LogicFace.db != null)
			LogicFace.db.closeDatabase();
	}

	public UserInfo getInfo() {
		if (LogicFace.db == null)
			LogicFace.db = new DBHelper(LogicFace.currentActivity);
		synchronized (synObj) {
			UserInfo info = null;
			Cursor c = LogicFace.db.query("table_user", null, null, null, null);
			if (c != null) {
				if (c.getCount() > 0) {
					info = new UserInfo();
					c.moveToFirst();
					info.name = c.getString(c.getColumnIndex(NAME));
					// If decryption throws, the stack trace is printed and pwd stays null, while
					// name is still returned.
					try {
						info.pwd = DES.decryptDES(c.getString(c.getColumnIndex(PASSWORD)), MyEncode.a1());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				c.close();
				closeDB();
			}
			return info;
		}
	}

	public void addInfo(UserInfo info) {
		if (info == null)
			return;
		if (LogicFace.db == null)
			LogicFace.db = new DBHelper(LogicFace.currentActivity);
		clear(); // 只保存一个账户信息
		synchronized (synObj) {
			ContentValues values = new ContentValues();
			values.put(NAME, info.name);
			// If encryption throws, the pwd column is left out and the row is inserted with the
			// name only.
			try {
				values.put(PASSWORD, DES.encryptDES(info.pwd, MyEncode.a1()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			LogicFace.db.insert("table_user", values);
		}
		closeDB();
	}

	public void clear() {
		if (LogicFace.db == null)
			LogicFace.db = new DBHelper(LogicFace.currentActivity);
		synchronized (synObj) {
			LogicFace.db.delete("table_user", null, null);
		}
		closeDB();
	}

	/**
	 * Only rows whose name matches are changed, so an unknown name updates nothing.
	 */
	public void updateInfoToDB(String name, String password) {
		if (name == null || password == null)
			return;
		if (LogicFace.db == null)
			LogicFace.db = new DBHelper(LogicFace.currentActivity);
		synchronized (synObj) {
			ContentValues values = new ContentValues();
			try {
				values.put(PASSWORD, DES.encryptDES(password, MyEncode.a1()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			LogicFace.db.update("table_user", values, new String[] { NAME }, new String[] { name });
		}
	}

	// for third party accesstoken

	public List<ShareToken> getTokens() {
		if (LogicFace.db == null)
			LogicFace.db = new DBHelper(LogicFace.currentActivity);
		synchronized (synObj) {
			// Returns an empty list, never null, when the cursor is null or the table has no rows.
			List<ShareToken> tokens = new ArrayList<ShareToken>();
			Cursor c = LogicFace.db.query("table_accesstoken", null, null, null, null);
			if (c != null) {
				if (c.getCount() > 0) {
					c.moveToFirst();
					do {
						ShareToken token = new ShareToken();
						token.access_token = c.getString(c.getColumnIndex("access_token"));
						token.type = c.getString(c.getColumnIndex("type"));
						token.open_id = c.getString(c.getColumnIndex("openid"));
						token.nick_name = c.getString(c.getColumnIndex("nick_name"));
						tokens.add(token);
					} while (c.moveToNext());
				}
				c.close();
				closeDB();
			}
			return tokens;
		}
	}

	public void addToken(ShareToken token) {
		if (token == null)
			return;
		if (LogicFace.db == null)
			LogicFace.db = new DBHelper(LogicFace.currentActivity);
		// Deleting the old row of the same type first keeps one token per type. nick_name is not
		// set by this insert; updateToken fills it later.
		clearToken(token.type);
		synchronized (synObj) {
			ContentValues values = new ContentValues();
			values.put("access_token", token.access_token);
			values.put("type", token.type);
			values.put("openid", token.open_id);
			LogicFace.db.insert("table_accesstoken", values);
		}
		closeDB();
	}
	public void clearToken(String type){
		if (LogicFace.db == null)
			LogicFace.db = new DBHelper(LogicFace.currentActivity);
		synchronized (synObj) {
			LogicFace.db.delete("table_accesstoken", new String[] { "type" }, new String[] { type });
		}
		closeDB();
	}

	/**
	 * Finds the token row by its access_token value, so the token must already be stored by
	 * addToken for the nick name to be saved.
	 */
	public void updateToken(String nick_name, String access_token) {
		if (nick_name == null)
			return;
		if (LogicFace.db == null)
			LogicFace.db = new DBHelper(LogicFace.currentActivity);
		synchronized (synObj) {
			ContentValues values = new ContentValues();
			values.put("nick_name", nick_name);
			LogicFace.db.update("table_accesstoken", values, new String[] { "access_token" },
					new String[] { access_token });
		}
	}

	/**
	 * Static lock shared by all UserDBHelper instances; it guards both tables this class touches.
	 */
	private static Object synObj = new Object();
}
