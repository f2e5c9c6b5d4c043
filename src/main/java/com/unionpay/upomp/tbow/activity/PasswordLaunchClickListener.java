/*
 * Click listener that starts PasswordInputActivity from the host's activity and then hands it the
 * host's password buffer through the static setPasswordChar.
 */
package com.unionpay.upomp.tbow.activity;

import android.content.Intent;
import android.view.View;

final class PasswordLaunchClickListener implements View.OnClickListener {
	private CardPageHost host;

	PasswordLaunchClickListener(CardPageHost host) {
		this.host = host;
	}

	@Override
	public final void onClick(View view) {
		Intent intent = new Intent(this.host.activity.getBaseContext(), PasswordInputActivity.class);
		this.host.activity.startActivity(intent);
		PasswordInputActivity.setPasswordChar(this.host.password);
	}
}
