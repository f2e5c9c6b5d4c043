// Stand-in for the UnionPay UPOMP plug-in's add-card screen's back button.
package com.unionpay.upomp.tbow.activity;

import android.view.View;

final class BackClickListener implements View.OnClickListener {
	private final CardBindingActivity activity;

	BackClickListener(CardBindingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.onMyBackPressed();
	}
}
