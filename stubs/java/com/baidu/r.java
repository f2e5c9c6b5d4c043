// Stand-in for the Baidu ad SDK's ad request (used by com/baidu/p.java). No ad server is reached.
package com.baidu;

import android.content.Context;

class r {
	/** Asks for the ads of an ad space; the stand-in has no ad server, so the answer says there are none. */
	static String a(Context context, String appId, String adSpace, String since) {
		return "{\"n\":0,\"ad\":[]}";
	}
}
