// Stand-in for the UnionPay UPOMP plug-in's validity month button: picks it from a list.
package com.unionpay.upomp.tbow.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

final class ValidityMonthClickListener implements View.OnClickListener {
	private final CardBindingActivity activity;

	ValidityMonthClickListener(CardBindingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		new AlertDialog.Builder(activity).setSingleChoiceItems(activity.monthOptions, activity.selectedMonthIndex,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.selectedMonthIndex = which;
						activity.validMonth = activity.monthOptions[which];
						activity.validityMonthButton.setText(activity.validMonth);
						dialog.dismiss();
					}
				}).show();
	}
}
