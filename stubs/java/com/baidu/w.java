// Stand-in for the Baidu ad SDK's file and answer helpers (used by com/baidu/p.java): ad pictures live in the cache folder.
package com.baidu;

import android.content.Context;

import java.io.File;
import java.net.URL;

class w {
	/** The stand-in's ad answers are plain text. */
	static String d(Context context, String answer) {
		return answer;
	}

	/** the file name a picture URL is kept under */
	static String e(String url) {
		return url.substring(url.lastIndexOf('/') + 1);
	}

	/** whether a picture is kept */
	static boolean c(boolean external, Context context, String name) {
		return new File(context.getCacheDir(), name).exists();
	}

	/** Would fetch a picture; the stand-in's ad server sends no ads, so there is none to fetch. */
	static void b(boolean external, Context context, URL url, String name) {
	}

	/** drops a kept picture */
	static void b(boolean external, Context context, String name) {
		new File(context.getCacheDir(), name).delete();
	}
}
