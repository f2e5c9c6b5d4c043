/*
 * Connects the share buttons to the four sites. bind starts authorization with a per-site
 * ShareAuthListener. When authorization completes, that listener saves the token, fetches the user
 * profile, stores the nickname parsed by parseUser, reloads the accounts and sends messages 0 and
 * 1 to the registered handler. Sent posts report through the single SendListener, which shows a
 * toast and sends message 2 on success. The site type is the number 1 to 4 in each method, and the
 * string "1" to "4" on tokens.
 */
package com.milelio.syb.logic.setting;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.milelio.syb.R;
import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.logic.model.share.ShareToken;
import com.milelio.syb.logic.user.ThirdPartyInfo;
import com.milelio.syb.logic.user.UserDBHelper;
import com.milelio.syb.login.kaixin.KaiXinRunner;
import com.milelio.syb.login.kaixin.Kaixin;
import com.milelio.syb.login.kaixin.exception.KaixinAuthError;
import com.milelio.syb.login.kaixin.listener.KaixinAuthListener;
import com.milelio.syb.login.renren.Renren;
import com.milelio.syb.login.renren.RenrenRunner;
import com.milelio.syb.login.renren.WeiboException;
import com.milelio.syb.login.renren.listener.RenrenAuthListener;
import com.milelio.syb.login.sina.SinaWeibo;
import com.milelio.syb.login.tt.TengXunWeibo;
import com.milelio.syb.login.tt.listener.TengXunAuthListener;
import com.milelio.syb.util.ToastUtil;
import com.milelio.syb.util.json.JSONArray;
import com.milelio.syb.util.json.JSONException;
import com.milelio.syb.util.json.JSONObject;

/**
 * 微博分享：新浪(1)、腾讯(2)、人人(3)、开心(4)的授权、用户信息和发送回调。
 * Messages to the registered handler: 0 the bound nickname changed, 1 send again (after an
 * authorization), 2 the message was sent.
 */
public class WeiBoLogic {

	/** 四个网站共用的授权回调 */
	public interface AuthListener extends SinaWeibo.AuthListener, TengXunAuthListener,
			RenrenAuthListener, KaixinAuthListener {
	}

	/** 四个网站共用的请求回调 */
	public interface RequestListener extends SinaWeibo.RequestListener,
			TengXunWeibo.RequestListener, RenrenRunner.RequestListener, KaiXinRunner.RequestListener {
	}

	private static WeiBoLogic instance;

	private Handler handler;

	/**
	 * One listener per site, in type order, so type n uses entry n - 1.
	 */
	private ShareAuthListener[] shareListeners = { new ShareAuthListener("1"),
			new ShareAuthListener("2"), new ShareAuthListener("3"), new ShareAuthListener("4") };

	private SendListener sendListener = new SendListener();

	/**
	 * These public fields expose the same listener objects, typed for each platform's own API.
	 */
	public SinaWeibo.AuthListener sina_listener = shareListeners[0];
	public TengXunAuthListener tengxun_listener = shareListeners[1];
	public RenrenAuthListener renren_listener = shareListeners[2];
	public KaixinAuthListener kaixin_listener = shareListeners[3];

	public SinaWeibo.RequestListener sina_send_listener = sendListener;
	public TengXunWeibo.RequestListener tt_send_listener = sendListener;
	public RenrenRunner.RequestListener rr_send_listener = sendListener;
	public KaiXinRunner.RequestListener kaixin_send_listener = sendListener;

	private WeiBoLogic() {
	}

	public static WeiBoLogic getInstance() {
		if (instance == null) {
			instance = new WeiBoLogic();
		}
		return instance;
	}

	public void registerHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * 绑定分享账号：授权成功后保存 token 和昵称
	 */
	public void bind(Context cx, int type) {
		// type must be between 1 and 4; for example, 2 selects shareListeners[1], while 0 or 5
		// throws ArrayIndexOutOfBoundsException.
		authorize(cx, type, shareListeners[type - 1]);
	}

	/**
	 * An unknown type does nothing; Renren is given its consumer settings and redirect address on
	 * each call, before authorize.
	 */
	public void authorize(Context cx, int type, AuthListener listener) {
		switch (type) {
		case 1:
			SinaWeibo.getInstance().authorize(cx, listener);
			break;
		case 2:
			TengXunWeibo.getInstance().authorize(cx, listener);
			break;
		case 3:
			Renren.getInstance().setupConsumerConfig("YOUR_RENREN_APP_KEY", "YOUR_RENREN_APP_SECRET");
			Renren.getInstance().setRedirectUrl("http://graph.renren.com/oauth/login_success.html");
			Renren.getInstance().authorize(cx, listener);
			break;
		case 4:
			Kaixin.getInstance().authorize(cx, listener);
			break;
		}
	}

	/**
	 * 取已授权账号的用户信息，回复交给 parseUser
	 */
	public void getUserInfo(Context cx, int type, RequestListener listener) {
		switch (type) {
		case 1:
			SinaWeibo.getInstance().getUserInfo(cx, listener);
			break;
		case 2:
			TengXunWeibo.getInstance().getUserInfo(cx, listener);
			break;
		case 3:
			Renren.getInstance().getUserInfo(cx, listener);
			break;
		case 4:
			Kaixin.getInstance().getUserInfo(cx, listener);
			break;
		}
	}

	/**
	 * 各网站的用户信息转为第三方登录信息
	 */
	public ThirdPartyInfo parseUser(int type, String response) throws JSONException {
		// Each site names its profile fields differently; optString returns "" for a missing
		// field, so absent data gives empty strings, not exceptions.
		JSONObject user;
		switch (type) {
		case 1:
			user = new JSONObject(response);
			return new ThirdPartyInfo(user.optString("id"), user.optString("screen_name"),
					user.optString("location"), user.optString("gender"));
		case 2:
			user = new JSONObject(response);
			return new ThirdPartyInfo(user.optString("openid"), user.optString("nick"),
					user.optString("birth_year"), user.optString("birth_month"),
					user.optString("birth_day"), user.optString("country_code"),
					user.optString("province_code"), user.optString("city_code"),
					user.optString("sex"));
		case 3:
			// users.getInfo 返回数组
			user = new JSONArray(response).getJSONObject(0);
			JSONObject home = user.optJSONObject("hometown_location");
			if (home == null) {
				home = new JSONObject();
			}
			return new ThirdPartyInfo(user.optString("uid"), user.optString("name"),
					user.optString("birthday"), home.optString("country"),
					home.optString("province"), home.optString("city"), user.optString("sex"));
		// Covers type 4 and any other value.
		default:
			user = new JSONObject(response);
			return new ThirdPartyInfo(user.optString("uid"), user.optString("name"),
					user.optString("birthday"), user.optString("hometown"),
					user.optString("city"), user.optString("sex"));
		}
	}

	/**
	 * If no handler is registered, the message is dropped.
	 */
	private void send(int what) {
		if (handler != null) {
			handler.sendEmptyMessage(what);
		}
	}

	/**
	 * 分享账号授权：保存 token，取昵称后通知界面刷新并重新发送
	 */
	private class ShareAuthListener implements AuthListener {
		private String type;

		ShareAuthListener(String type) {
			this.type = type;
		}

		/**
		 * The token is saved before the profile is requested; a key missing from values leaves
		 * that token field null.
		 */
		public void onAuthComplete(Bundle values) {
			final ShareToken token = new ShareToken();
			token.type = type;
			token.access_token = values.getString("access_token");
			token.open_id = values.getString("openid");
			SettingManager.getInstance().addToken(token);
			// LogicFace.currentActivity serves as the context for the profile request.
			getUserInfo(LogicFace.currentActivity, Integer.parseInt(type), new RequestListener() {

				public void onComplete(String response) {
					try {
						ThirdPartyInfo info = parseUser(Integer.parseInt(type), response);
						// The nickname comes from screen_name for type 1, nick for type 2, and
						// name otherwise.
						String nick = type.equals("1") ? info.screen_name
								: type.equals("2") ? info.nick : info.name;
						// The nickname is stored against the token's access_token.
						new UserDBHelper().updateToken(nick, token.access_token);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// bound runs after a success, after a parse failure and on both error
					// callbacks, so the UI always receives messages 0 and 1 after an authorization
					// completes.
					bound();
				}

				public void onError(String error) {
					bound();
				}

				public void onError(WeiboException error) {
					bound();
				}
			});
		}

		/** The token is kept even when the nickname could not be read. */
		private void bound() {
			// Reloads the account list from the database before telling the UI to refresh (0) and
			// to send again (1).
			SettingManager.getInstance().setTokenData();
			send(0);
			send(1);
		}

		/**
		 * Cancelling sends no message, so the UI neither refreshes nor retries.
		 */
		public void onAuthCancel(Bundle values) {
		}

		public void onAuthCancelLogin() {
		}

		public void onAuthError(KaixinAuthError e) {
			// Errors only show a toast; no handler message is sent.
			ToastUtil.showShotToast(R.string.share_auth_error);
		}
	}

	/**
	 * 发送结果
	 */
	private class SendListener implements RequestListener {

		public void onComplete(String response) {
			ToastUtil.showShotToast(R.string.reading_wb_sendsuccess);
			// Only success sends message 2; failures show a toast alone.
			send(2);
		}

		public void onError(String error) {
			ToastUtil.showShotToast(R.string.reading_wb_sendfailed);
		}

		public void onError(WeiboException error) {
			ToastUtil.showShotToast(R.string.reading_wb_sendfailed);
		}
	}
}
