// Stand-in for the UnionPay UPOMP plug-in's validity year button: picks it from a list.
package com.unionpay.upomp.tbow.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

final class ValidityYearClickListener implements View.OnClickListener {
	private final CardBindingActivity activity;

	ValidityYearClickListener(CardBindingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		new AlertDialog.Builder(activity).setSingleChoiceItems(activity.yearOptions, activity.selectedYearIndex,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.selectedYearIndex = which;
						activity.validYear = activity.yearOptions[which];
						activity.validityYearButton.setText(activity.validYear);
						dialog.dismiss();
					}
				}).show();
	}
}
