// Stand-in for the Alipay secure-pay plug-in's pay call: no payment is made. The caller's handler gets the
// plug-in's answer as message `what` with the text resultStatus={..};memo={..};result={..}, saying not paid.
package com.milelio.syb.util.alipay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

public class MobileSecurePayer {
	/** The app reads only "9000" as paid; the stand-in's status says the payment was not made. */
	private static final String NOT_PAID = "0";

	public boolean pay(String orderInfo, Handler callback, int what, Activity activity, Context context) {
		callback.obtainMessage(what, "resultStatus={" + NOT_PAID + "};memo={支付未完成};result={}").sendToTarget();
		return true;
	}
}
