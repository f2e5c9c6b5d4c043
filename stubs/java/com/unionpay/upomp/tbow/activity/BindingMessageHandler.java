// Stand-in for the UnionPay UPOMP plug-in's message handler of the add-card screen; the stand-in sends it nothing.
package com.unionpay.upomp.tbow.activity;

import android.os.Handler;
import android.os.Looper;

final class BindingMessageHandler extends Handler {
	BindingMessageHandler(CardBindingActivity activity) {
		super(Looper.getMainLooper());
	}
}
