// Stand-in for the Renren SDK's WeiboParameters: the parameters of an API call, kept in the order they are added.
package com.milelio.syb.login.renren;

import java.util.ArrayList;
import java.util.List;

public class WeiboParameters {
	private final List<String> keys = new ArrayList<String>();
	private final List<String> values = new ArrayList<String>();

	public void add(String key, String value) {
		keys.add(key);
		values.add(value);
	}

	public int size() {
		return keys.size();
	}

	public String getKey(int i) {
		return keys.get(i);
	}

	public String getValue(int i) {
		return values.get(i);
	}

	/** the first value added under key, or null */
	public String getValue(String key) {
		int i = keys.indexOf(key);
		return i < 0 ? null : values.get(i);
	}
}
