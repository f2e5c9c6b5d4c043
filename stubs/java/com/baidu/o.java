// Stand-in for the Baidu ad SDK's ad loader, as com/baidu/p.java (its request thread) uses it.
package com.baidu;

import java.util.List;

import org.json.JSONObject;

class o {
	/** the application's ad id */
	final String g;

	o(String appId) {
		g = appId;
	}

	/** the ads cached for this id */
	List<JSONObject> b() {
		return c.a().c(g);
	}

	/** the loader has its ads; nothing of the stand-in waits on that */
	static void access$3000(o loader, boolean loaded) {
	}
}
