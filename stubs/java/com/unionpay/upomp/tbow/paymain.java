// Stand-in for the UnionPay UPOMP plug-in's entry screen. It takes the order XML (extra "xml") and records its
// result for UPOMP.getPayResult(): not paid, as the stand-in pays nothing. The stand-in's user has no card
// bound, so it goes on to adding one.
package com.unionpay.upomp.tbow;

import android.content.Intent;
import android.os.Bundle;

import com.unionpay.upomp.tbow.activity.CardTypeSelectActivity;
import com.unionpay.upomp.tbow.activity.UPOMP;
import com.unionpay.upomp.tbow.utils.MyBaseActivity;

public class paymain extends MyBaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UPOMP.setNotPaid(getIntent().getStringExtra("xml"));
		startActivity(new Intent(this, CardTypeSelectActivity.class));
		finish();
	}
}
