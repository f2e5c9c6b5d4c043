/*
 * Singleton for settings and accounts. The reading settings are loaded once in the constructor and
 * written back by updateSettings. Shop settings go through a new ShopSettingDBHelper on each call.
 * Account storage keeps either an account-and-password login or a third-party login, never both.
 * addToken saves a share token, then setTokenData rebuilds the account list and hands each token
 * to its platform's singleton.
 */
package com.milelio.syb.logic.setting;

import com.milelio.syb.logic.bookstore.setting.ShopSetInfo;
import com.milelio.syb.logic.bookstore.setting.ShopSettingDBHelper;
import com.milelio.syb.logic.model.SettingNode;
import com.milelio.syb.logic.model.share.ShareAccount;
import com.milelio.syb.logic.model.share.ShareToken;
import com.milelio.syb.logic.user.ThiPartyDBHelper;
import com.milelio.syb.logic.user.UserDBHelper;
import com.milelio.syb.logic.user.UserInfo;
import com.milelio.syb.login.kaixin.Kaixin;
import com.milelio.syb.login.renren.Renren;
import com.milelio.syb.login.sina.SinaWeibo;
import com.milelio.syb.login.tt.TengXunWeibo;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置管理：阅读设置、书城设置、账户信息和分享账号
 */
public class SettingManager {

	private static SettingManager instance;

	/** 阅读设置 */
	public SettingNode settingNode;

	private settingDBHelper settingHelper = new settingDBHelper();
	private UserDBHelper userHelper = new UserDBHelper();
	/** 已绑定的分享账号 */
	private List<ShareAccount> accounts = new ArrayList<ShareAccount>();

	private SettingManager() {
		// Loaded once, so changes to settingNode stay in memory until updateSettings is called.
		settingNode = settingHelper.getSettings();
	}

	public static synchronized SettingManager getInstance() {
		if (instance == null) {
			instance = new SettingManager();
		}
		return instance;
	}

	/**
	 * 保存阅读设置
	 */
	public void updateSettings() {
		settingHelper.updateSettingNodeToDB(settingNode);
	}

	public ShopSetInfo getSetInfo() {
		return new ShopSettingDBHelper().getInfo();
	}

	public void addShopSetInfo(ShopSetInfo info) {
		new ShopSettingDBHelper().addInfo(info);
	}

	/**
	 * 记住登录的账户：账号密码登录（from 为 0）或第三方登录，两者只保留一个
	 */
	public void addInfo(UserInfo info) {
		if (info == null) {
			return;
		}
		// from 0 means account-and-password login; clearing the other table leaves
		// LogicFace.init's lookup, which tries the user table and then the third-party table, only
		// one record to find.
		if (info.from == 0) {
			userHelper.addInfo(info);
			new ThiPartyDBHelper().clear();
		} else {
			new ThiPartyDBHelper().addInfo(info);
			userHelper.clear();
		}
	}

	/**
	 * 注销时清除账户信息
	 */
	public void removeInfo() {
		userHelper.clear();
		new ThiPartyDBHelper().clear();
	}

	public void updateInfo(String name, String pwd) {
		userHelper.updateInfoToDB(name, pwd);
	}

	public void addToken(ShareToken token) {
		userHelper.addToken(token);
		setTokenData();
	}

	/**
	 * 从数据库读取分享账号，并把授权交给各平台（1 新浪，2 腾讯，3 人人，4 开心）
	 */
	public void setTokenData() {
		// A new list is built and then swapped in, so a list returned earlier by getAccounts is
		// not changed while it is being read; tokens of an unknown type are still listed but no
		// platform receives them.
		List<ShareAccount> list = new ArrayList<ShareAccount>();
		for (ShareToken token : userHelper.getTokens()) {
			ShareAccount account = new ShareAccount();
			account.type = token.type;
			account.nick_name = token.nick_name;
			list.add(account);
			if ("1".equals(token.type)) {
				SinaWeibo.getInstance().loadStorage(token);
			} else if ("2".equals(token.type)) {
				TengXunWeibo.getInstance().loadStorage(token);
			} else if ("3".equals(token.type)) {
				Renren.getInstance().loadStorage(token);
			} else if ("4".equals(token.type)) {
				Kaixin.getInstance().loadStorage(token);
			}
		}
		accounts = list;
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public List<ShareAccount> getAccounts() {
		return accounts;
	}
}
