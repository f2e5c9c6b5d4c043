// Stand-in for the Baidu ad SDK's ad cache (used by com/baidu/p.java): the ads that came, kept in memory.
package com.baidu;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

class c {
	/** the file name of each frame picture */
	static final Map<k, String> a = new EnumMap<k, String>(k.class);
	static {
		for (k kind : k.values()) {
			a.put(kind, kind.name().toLowerCase() + ".png");
		}
	}
	private static c instance;

	private final Map<String, List<JSONObject>> ads = new HashMap<String, List<JSONObject>>();
	private String updated = "0";

	static synchronized c a() {
		if (instance == null) {
			instance = new c();
		}
		return instance;
	}

	/** A picture already in memory; the stand-in keeps none there. */
	static Object a(String name) {
		return null;
	}

	/** the server turned ads off; the stand-in shows none anyway */
	void a(boolean closed) {
	}

	/** the server has no ads now */
	void b(boolean empty) {
	}

	/** the id whose ads came last */
	void b(String appId) {
	}

	/** the time of the last update, so that only newer ads are asked for */
	String b() {
		return updated;
	}

	/** Where the frame pictures are fetched from; the stand-in has no ad server. */
	String g() {
		return "";
	}

	synchronized void a(String appId, long time, JSONObject ad) {
		List<JSONObject> list = ads.get(appId);
		if (list == null) {
			list = new ArrayList<JSONObject>();
			ads.put(appId, list);
		}
		list.add(ad);
	}

	synchronized List<JSONObject> c(String appId) {
		List<JSONObject> list = ads.get(appId);
		return list == null ? new ArrayList<JSONObject>() : new ArrayList<JSONObject>(list);
	}

	/** ends an update */
	void d() {
		updated = String.valueOf(System.currentTimeMillis() / 1000);
	}

	synchronized int p() {
		int n = 0;
		for (List<JSONObject> list : ads.values()) {
			n += list.size();
		}
		return n;
	}
}
