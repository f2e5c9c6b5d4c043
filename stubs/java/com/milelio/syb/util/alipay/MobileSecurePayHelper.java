// Stand-in for the Alipay secure-pay plug-in's installer check: the stand-in plug-in counts as installed.
package com.milelio.syb.util.alipay;

import android.content.Context;

public class MobileSecurePayHelper {
	public MobileSecurePayHelper(Context context) {
	}

	public boolean detectMobile_sp() {
		return true;
	}
}
