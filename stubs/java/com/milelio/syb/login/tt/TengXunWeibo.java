// Stand-in for the Tencent Weibo SDK. No network is reached: authorize signs in at once with the stand-in's own
// Tencent account (the Bundle holds access_token, expires_in and openid), getUserInfo answers that account, and
// uploadMessage keeps each post in `posts` once a token is held (without one it authorizes first).
package com.milelio.syb.login.tt;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.milelio.syb.logic.model.share.ShareToken;
import com.milelio.syb.login.tt.listener.TengXunAuthListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class TengXunWeibo {
	/** the stand-in's own Tencent account */
	public static final String OPENID = "200000001";
	public static final String NICK = "腾讯读者";

	public interface RequestListener {
		void onComplete(String response);

		void onError(String error);
	}

	private static TengXunWeibo instance;
	private String token;
	/** the posts accepted, oldest first */
	public final List<String> posts = new ArrayList<String>();

	public static synchronized TengXunWeibo getInstance() {
		if (instance == null) {
			instance = new TengXunWeibo();
		}
		return instance;
	}

	private TengXunWeibo() {
	}

	public void loadStorage(ShareToken token) {
		this.token = token.access_token;
	}

	public void authorize(Context context, TengXunAuthListener listener) {
		token = "tt-" + OPENID;
		Bundle values = new Bundle();
		values.putString("access_token", token);
		values.putString("expires_in", "86400");
		values.putString("openid", OPENID);
		listener.onAuthComplete(values);
	}

	public void getUserInfo(Context context, RequestListener listener) {
		if (token == null) {
			listener.onError("not authorized");
			return;
		}
		Map<String, Object> user = new LinkedHashMap<String, Object>();
		user.put("openid", OPENID);
		user.put("nick", NICK);
		user.put("birth_year", "1990");
		user.put("birth_month", "1");
		user.put("birth_day", "1");
		user.put("country_code", "1");
		user.put("province_code", "11");
		user.put("city_code", "1");
		user.put("sex", "1");
		listener.onComplete(new JSONObject(user).toString());
	}

	/** picture: not kept */
	public void uploadMessage(Context context, String text, RequestListener listener,
			TengXunAuthListener authListener, Bitmap picture) {
		if (token == null) {
			authorize(context, authListener);
			return;
		}
		posts.add(text);
		listener.onComplete("{\"id\":" + posts.size() + "}");
	}
}
