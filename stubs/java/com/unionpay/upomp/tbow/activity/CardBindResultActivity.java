// Stand-in for the UnionPay UPOMP plug-in's card-binding result screen: says whether the card was bound and, if
// not, why.
package com.unionpay.upomp.tbow.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.unionpay.upomp.tbow.utils.MyBaseActivity;
import com.unionpay.upomp.tbow.utils.TextAll;

public class CardBindResultActivity extends MyBaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView result = new TextView(this);
		result.setText(BaseBankActivity.mUPay_User.isBindCardSuccess ? TextAll.BIND_OK
				: TextAll.BIND_FAILED + BaseBankActivity.mUPay_User.cardError);
		setContentView(result);
	}
}
