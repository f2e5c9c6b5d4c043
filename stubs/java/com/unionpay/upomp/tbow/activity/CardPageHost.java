// Stand-in for the UnionPay UPOMP plug-in's holder of a card screen that opens the password keypad, with the
// password that screen holds.
package com.unionpay.upomp.tbow.activity;

import android.app.Activity;

final class CardPageHost {
	final Activity activity;
	final char[] password;

	CardPageHost(Activity activity, char[] password) {
		this.activity = activity;
		this.password = password;
	}
}
