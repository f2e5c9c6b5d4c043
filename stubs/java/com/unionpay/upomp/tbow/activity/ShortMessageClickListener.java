// Stand-in for the UnionPay UPOMP plug-in's SMS code button: asks the UnionPay server to text a code to the phone.
package com.unionpay.upomp.tbow.activity;

import android.view.View;

import com.unionpay.upomp.tbow.network.upay.UPayRequest;

final class ShortMessageClickListener implements View.OnClickListener {
	private final CardBindingActivity activity;

	ShortMessageClickListener(CardBindingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.getShortMessage = new UPayRequest();
		activity.startNetConnect(activity.getShortMessage);
	}
}
