// Stand-in for the UnionPay UPOMP plug-in's card password button: opens the keypad for the card password.
package com.unionpay.upomp.tbow.activity;

import android.view.View;

final class CardPassClickListener implements View.OnClickListener {
	private final CardBindingActivity activity;

	CardPassClickListener(CardBindingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.passwordTarget = 0;
		new PasswordLaunchClickListener(new CardPageHost(activity, activity.cardPassword)).onClick(v);
	}
}
