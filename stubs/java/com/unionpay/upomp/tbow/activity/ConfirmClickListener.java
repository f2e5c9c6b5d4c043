// Stand-in for the UnionPay UPOMP plug-in's add-card confirm button: checks the input and binds the card.
package com.unionpay.upomp.tbow.activity;

import android.view.View;

final class ConfirmClickListener implements View.OnClickListener {
	private final CardBindingActivity activity;

	ConfirmClickListener(CardBindingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		CardBindingActivity.validateAndBindCard(activity);
	}
}
