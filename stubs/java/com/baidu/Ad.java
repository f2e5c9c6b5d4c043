// Stand-in for the Baidu ad SDK's Ad (used by com/baidu/p.java): readies an ad that came.
package com.baidu;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class Ad {
	/** records the file its picture is kept in */
	static void a(Context context, JSONObject ad, String pictureFile) throws JSONException {
		ad.put("picture_file", pictureFile);
	}
}
