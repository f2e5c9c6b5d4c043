/*
 * Singleton whose SaveActivity writes the in-memory reading settings to the database, but only
 * when save is true and LogicFace has already opened the database.
 */
package com.milelio.syb.logic;

import android.os.Bundle;

import com.milelio.syb.logic.setting.SettingManager;

/**
 * 界面被系统回收前保存数据：重建的界面会回到启动页，只需把阅读设置写入数据库
 */
public class SavePower {

	private static SavePower instance;

	private SavePower() {
	}

	public static synchronized SavePower getInstance() {
		if (instance == null) {
			instance = new SavePower();
		}
		return instance;
	}

	public void SaveActivity(Bundle outState, boolean save) {
		if (save && LogicFace.db != null) {
			SettingManager.getInstance().updateSettings();
		}
	}
}
