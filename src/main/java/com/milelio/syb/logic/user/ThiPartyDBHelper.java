/*
 * Persists the profile of the account used to log in through a third-party provider in
 * table_thiparty, and reads it back as a UserInfo. The from_where column, taken from
 * UserInfo.from, picks which provider-specific columns are written and which ThirdPartyInfo
 * constructor rebuilds them. addInfo clears the table first, so the table holds the most recent
 * login, and getInfo reads just its first row. Like the other helpers, it uses the shared
 * LogicFace.db and a lock of its own.
 */
package com.milelio.syb.logic.user;

import android.content.ContentValues;
import android.database.Cursor;

import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.service.database.DBHelper;

public class ThiPartyDBHelper {
	public static void closeDB() {
		if (LogicFace.db != null)
			LogicFace.db.closeDatabase();
	}

	public UserInfo getInfo() {
		if (LogicFace.db == null)
			LogicFace.db = new DBHelper(LogicFace.currentActivity);
		synchronized (synObj) {
			// Stays null when the cursor is null or the table is empty, so callers must handle a
			// missing login.
			UserInfo info = null;
			Cursor c = LogicFace.db.query("table_thiparty",
					null, null,
					null, null);
			if (c != null) {
				if (c.getCount() > 0) {
					info = new UserInfo();
					c.moveToFirst();
					info.from=c.getInt(c.getColumnIndex("from_where"));
					String user_id =c.getString(c.getColumnIndex("user_id"));
					// Values other than 1 to 4 fall through with exts left null, and only from is
					// set.
					switch(info.from){
					//新浪微博
					case 1:
						String screen_name=c.getString(c.getColumnIndex("screen_name"));
						String location=c.getString(c.getColumnIndex("location"));
						String gender=c.getString(c.getColumnIndex("gender"));
						info.exts=new ThirdPartyInfo(user_id,screen_name,location,gender);
						break;
					//腾讯微博
					case 2:
						String nick=c.getString(c.getColumnIndex("nick"));
						String birth_year=c.getString(c.getColumnIndex("birth_year"));
						String birth_month=c.getString(c.getColumnIndex("birth_month"));
						String birth_day=c.getString(c.getColumnIndex("birth_day"));
						String country_code=c.getString(c.getColumnIndex("country_code"));
						String province_code=c.getString(c.getColumnIndex("province_code"));
						String city_code=c.getString(c.getColumnIndex("city_code"));
						String tencent_sex=c.getString(c.getColumnIndex("sex"));
						// Nine strings select the constructor that fills the nick, birth and code
						// fields; each provider maps to a distinct constructor by argument count.
						info.exts=new ThirdPartyInfo(user_id,nick,birth_year,birth_month,birth_day,country_code,province_code,
								city_code,tencent_sex);
						break;
					//人人网
					case 3:
						String ren_name=c.getString(c.getColumnIndex("name"));
						String ren_birthday=c.getString(c.getColumnIndex("birthday"));
						String ren_country=c.getString(c.getColumnIndex("country"));
						String ren_province=c.getString(c.getColumnIndex("province"));
						String ren_city=c.getString(c.getColumnIndex("city"));
						String renren_sex=c.getString(c.getColumnIndex("sex"));
						info.exts=new ThirdPartyInfo(user_id,ren_name,ren_birthday,ren_country,
								ren_province,ren_city,renren_sex);
						break;
					//开心网
					case 4:
						String kx_name=c.getString(c.getColumnIndex("name"));
						String kx_birthday=c.getString(c.getColumnIndex("birthday"));
						String hometown=c.getString(c.getColumnIndex("hometown"));
						String kx_city=c.getString(c.getColumnIndex("city"));
						String kx_sex=c.getString(c.getColumnIndex("sex"));
						info.exts=new ThirdPartyInfo(user_id,kx_name,kx_birthday,hometown,kx_city,kx_sex);
						break;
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
		// Clearing before the insert keeps one row, so a new login replaces the previous
		// provider's profile.
		clear();
		synchronized (synObj) {
			ContentValues values = new ContentValues();
			// info.exts must be non-null, because it is read here and again for user_id below. For
			// a from outside 1 to 4, only user_id and from_where are stored.
			switch(info.from){
			case 1:
				values.put("screen_name", info.exts.screen_name);
				values.put("location", info.exts.location);
				values.put("gender", info.exts.gender);
				break;
			case 2:
				values.put("nick", info.exts.nick);
				values.put("birth_year", info.exts.birth_year);
				values.put("birth_month", info.exts.birth_month);
				values.put("birth_day", info.exts.birth_day);
				values.put("country_code", info.exts.country_code);
				values.put("province_code", info.exts.province_code);
				values.put("city_code", info.exts.city_code);
				// Cases 2, 3 and 4 share the sex column, whereas case 1 keeps its value in gender.
				values.put("sex", info.exts.sex);
				break;
			case 3:
				values.put("name", info.exts.name);
				values.put("birthday", info.exts.birthday);
				values.put("country", info.exts.country);
				values.put("province", info.exts.province);
				values.put("city", info.exts.city);
				values.put("sex", info.exts.sex);
				break;
			case 4:
				values.put("name", info.exts.name);
				values.put("birthday", info.exts.birthday);
				values.put("hometown", info.exts.hometown);
				values.put("city", info.exts.city);
				values.put("sex", info.exts.sex);
				break;
			}
			values.put("user_id", info.exts.user_id);
			values.put("from_where", info.from);
			LogicFace.db.insert("table_thiparty", values);
		}
		closeDB();
	}
	public void clear(){
		if (LogicFace.db == null)
			LogicFace.db = new DBHelper(LogicFace.currentActivity);
		synchronized (synObj) {
			LogicFace.db.delete("table_thiparty", null, null);
		}
		closeDB();
	}

	private static Object synObj = new Object();
}
