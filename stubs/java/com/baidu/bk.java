// Stand-in for the Baidu ad SDK's log (used by com/baidu/p.java).
package com.baidu;

import android.util.Log;

class bk {
	private static final String TAG = "BaiduAd";

	static void a(String where, Throwable t) {
		Log.w(TAG, where, t);
	}

	static void a(Throwable t) {
		Log.w(TAG, t);
	}

	static void b(String where, String message) {
		Log.d(TAG, where + ": " + message);
	}
}
