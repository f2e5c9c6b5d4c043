// Stand-in for the UnionPay UPOMP plug-in's credit card choice: shows the validity and CVN2 inputs.
package com.unionpay.upomp.tbow.activity;

import android.view.View;

final class CreditCardCheckListener implements View.OnClickListener {
	private final CardBindingActivity activity;

	CreditCardCheckListener(CardBindingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		BaseBankActivity.mUPay_User.panType = "01";
		activity.creditCardOptionLayout.setVisibility(View.VISIBLE);
		activity.cvn2Layout.setVisibility(View.VISIBLE);
	}
}
