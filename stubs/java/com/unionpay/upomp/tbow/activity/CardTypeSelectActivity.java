// Stand-in for the UnionPay UPOMP plug-in's screen where adding a bank card starts: one button opens the add-card
// screen; Back leaves the plug-in.
package com.unionpay.upomp.tbow.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.unionpay.upomp.tbow.utils.MyBaseActivity;
import com.unionpay.upomp.tbow.utils.TextAll;

public class CardTypeSelectActivity extends MyBaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Button add = new Button(this);
		add.setText(TextAll.ADD_CARD);
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(CardTypeSelectActivity.this, CardBindingActivity.class));
				finish();
			}
		});
		setContentView(add);
	}
}
