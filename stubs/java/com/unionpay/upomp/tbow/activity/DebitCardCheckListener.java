// Stand-in for the UnionPay UPOMP plug-in's debit card choice: hides the credit card's inputs.
package com.unionpay.upomp.tbow.activity;

import android.view.View;

final class DebitCardCheckListener implements View.OnClickListener {
	private final CardBindingActivity activity;

	DebitCardCheckListener(CardBindingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		BaseBankActivity.mUPay_User.panType = "00";
		activity.creditCardOptionLayout.setVisibility(View.GONE);
		activity.cvn2Layout.setVisibility(View.GONE);
	}
}
