// Stand-in for the UnionPay UPOMP plug-in's CVN2 button: opens the keypad for the credit card's CVN2.
package com.unionpay.upomp.tbow.activity;

import android.view.View;

final class Cvn2ClickListener implements View.OnClickListener {
	private final CardBindingActivity activity;

	Cvn2ClickListener(CardBindingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.passwordTarget = 1;
		new PasswordLaunchClickListener(new CardPageHost(activity, activity.cvn2Password)).onClick(v);
	}
}
