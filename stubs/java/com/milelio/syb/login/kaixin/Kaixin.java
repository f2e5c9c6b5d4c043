// Stand-in for the Kaixin SDK. No network is reached: authorize signs in at once with the stand-in's own
// Kaixin account (the Bundle holds access_token, expires_in and openid). Its API answers in memory through
// KaiXinRunner: request(USER_INFO) gives that account, uploadContent(ADD_RECORD) keeps the post in `posts`.
// sendMessage authorizes first when no token is held.
package com.milelio.syb.login.kaixin;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.milelio.syb.logic.model.share.ShareToken;
import com.milelio.syb.login.kaixin.listener.KaixinAuthListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class Kaixin {
	/** the stand-in's own Kaixin account */
	public static final String UID = "400000001";
	public static final String NAME = "开心读者";
	/** the API paths the stand-in answers */
	public static final String USER_INFO = "users/me";
	public static final String ADD_RECORD = "records/add";

	private static Kaixin instance;
	private String token;
	/** the posts accepted, oldest first */
	public final List<String> posts = new ArrayList<String>();

	public static synchronized Kaixin getInstance() {
		if (instance == null) {
			instance = new Kaixin();
		}
		return instance;
	}

	private Kaixin() {
	}

	public void loadStorage(ShareToken token) {
		this.token = token.access_token;
	}

	public void authorize(Context context, KaixinAuthListener listener) {
		token = "kx-" + UID;
		Bundle values = new Bundle();
		values.putString("access_token", token);
		values.putString("expires_in", "86400");
		values.putString("openid", UID);
		listener.onAuthComplete(values);
	}

	public void getUserInfo(Context context, KaiXinRunner.RequestListener listener) {
		new KaiXinRunner(context, USER_INFO, tokenParams(), "GET", null, listener).execute();
	}

	/** picture: not kept */
	public void sendMessage(Context context, KaiXinRunner.RequestListener listener, KaixinAuthListener authListener,
			String content, Bitmap picture) {
		if (token == null) {
			authorize(context, authListener);
			return;
		}
		Bundle params = tokenParams();
		params.putString("content", content);
		new KaiXinRunner(context, ADD_RECORD, params, "POST", null, listener).execute();
	}

	public String request(Context context, String url, Bundle params, String httpMethod) throws IOException {
		checkToken(params);
		if (!USER_INFO.equals(url)) {
			throw new IOException("not reachable: " + url);
		}
		Map<String, Object> user = new LinkedHashMap<String, Object>();
		user.put("uid", UID);
		user.put("name", NAME);
		user.put("birthday", "1990-01-01");
		user.put("hometown", "北京");
		user.put("city", "北京");
		user.put("sex", "1");
		return new JSONObject(user).toString();
	}

	public String uploadContent(Context context, String url, Bundle params, Map<String, Object> files)
			throws IOException {
		checkToken(params);
		if (!ADD_RECORD.equals(url)) {
			throw new IOException("not reachable: " + url);
		}
		synchronized (posts) {
			posts.add(params.getString("content"));
			return "{\"rid\":" + posts.size() + "}";
		}
	}

	private Bundle tokenParams() {
		Bundle params = new Bundle();
		params.putString("access_token", token);
		return params;
	}

	private void checkToken(Bundle params) throws IOException {
		String given = params.getString("access_token");
		if (given == null || !given.equals(token)) {
			throw new IOException("invalid access_token");
		}
	}
}
