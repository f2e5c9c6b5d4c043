// Stand-in for the Renren SDK's Utility. openUrl answers Renren's REST API in memory instead of reaching it:
// users.getInfo gives the stand-in's own Renren account, status.set keeps the post in `posts`. URL building
// and parsing, the alert and the cookie clearing are done for real.
package com.milelio.syb.login.renren;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Utility {
	/** the stand-in's own Renren account */
	public static final String UID = "300000001";
	public static final String NAME = "人人读者";

	/** the statuses posted, oldest first */
	public static final List<String> posts = new ArrayList<String>();

	public static String openUrl(Context context, String url, String httpMethod, WeiboParameters params)
			throws WeiboException {
		String token = params.getValue("access_token");
		if (token == null || token.length() == 0) {
			throw new WeiboException("no access_token");
		}
		String method = params.getValue("method");
		if ("users.getInfo".equals(method)) {
			Map<String, Object> hometown = new LinkedHashMap<String, Object>();
			hometown.put("country", "中国");
			hometown.put("province", "北京");
			hometown.put("city", "北京");
			Map<String, Object> user = new LinkedHashMap<String, Object>();
			user.put("uid", UID);
			user.put("name", NAME);
			user.put("birthday", "1990-01-01");
			user.put("sex", "1");
			user.put("hometown_location", new JSONObject(hometown));
			return new JSONArray().put(new JSONObject(user)).toString();
		}
		if ("status.set".equals(method)) {
			synchronized (posts) {
				posts.add(params.getValue("status"));
			}
			return "{\"result\":1}";
		}
		throw new WeiboException("unknown method: " + method);
	}

	public static String encodeUrl(WeiboParameters params) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < params.size(); i++) {
			if (i > 0) {
				sb.append('&');
			}
			sb.append(encode(params.getKey(i))).append('=').append(encode(params.getValue(i)));
		}
		return sb.toString();
	}

	/** the parameters of a URL's query and of its #fragment, where Renren puts the access_token */
	public static Bundle parseUrl(String url) {
		Bundle values = new Bundle();
		int hash = url.indexOf('#');
		int query = url.indexOf('?');
		if (query >= 0 && (hash < 0 || query < hash)) {
			decodeInto(values, url.substring(query + 1, hash < 0 ? url.length() : hash));
		}
		if (hash >= 0) {
			decodeInto(values, url.substring(hash + 1));
		}
		return values;
	}

	public static void showAlert(Context context, String title, String text) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(text).create().show();
	}

	public static void clearCookies(Context context) {
		CookieSyncManager.createInstance(context);
		CookieManager.getInstance().removeAllCookie();
	}

	private static void decodeInto(Bundle values, String s) {
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				values.putString(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
			}
		}
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s == null ? "" : s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
