// Stand-in for the Sina Weibo SDK. No network is reached: authorize signs in at once with the stand-in's own
// Sina account (the Bundle holds access_token, expires_in and openid), getUserInfo answers that account, and
// uploadMessage keeps each post in `posts` once a token is held (without one it authorizes first).
package com.milelio.syb.login.sina;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.milelio.syb.logic.model.share.ShareToken;
import com.milelio.syb.login.kaixin.exception.KaixinAuthError;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SinaWeibo {
	/** the stand-in's own Sina account */
	public static final String UID = "100000001";
	public static final String SCREEN_NAME = "新浪读者";

	public interface AuthListener {
		void onAuthComplete(Bundle values);

		void onAuthCancel(Bundle values);

		void onAuthCancelLogin();

		void onAuthError(KaixinAuthError e);
	}

	public interface RequestListener {
		void onComplete(String response);

		void onError(String error);
	}

	private static SinaWeibo instance;
	private String token;
	/** the posts accepted, oldest first */
	public final List<String> posts = new ArrayList<String>();

	public static synchronized SinaWeibo getInstance() {
		if (instance == null) {
			instance = new SinaWeibo();
		}
		return instance;
	}

	private SinaWeibo() {
	}

	public void loadStorage(ShareToken token) {
		this.token = token.access_token;
	}

	public void authorize(Context context, AuthListener listener) {
		token = "sina-" + UID;
		Bundle values = new Bundle();
		values.putString("access_token", token);
		values.putString("expires_in", "86400");
		values.putString("openid", UID);
		listener.onAuthComplete(values);
	}

	public void getUserInfo(Context context, RequestListener listener) {
		if (token == null) {
			listener.onError("not authorized");
			return;
		}
		Map<String, Object> user = new LinkedHashMap<String, Object>();
		user.put("id", UID);
		user.put("screen_name", SCREEN_NAME);
		user.put("location", "北京");
		user.put("gender", "m");
		listener.onComplete(new JSONObject(user).toString());
	}

	/** picture: not kept */
	public void uploadMessage(Context context, String text, RequestListener listener, AuthListener authListener,
			Bitmap picture) {
		if (token == null) {
			authorize(context, authListener);
			return;
		}
		posts.add(text);
		listener.onComplete("{\"id\":" + posts.size() + "}");
	}
}
