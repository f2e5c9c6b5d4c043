// Stand-in for the UnionPay UPOMP plug-in's debug log.
package com.unionpay.upomp.tbow.utils;

import android.util.Log;

public class Common {
	public static void log(String message) {
		Log.d("upomp", message);
	}
}
