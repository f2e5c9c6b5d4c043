/*
 * Shows the account-not-activated prompt and forwards each button to
 * UnActivateDialogListener.onActivateClick. The dialog never dismisses itself, so the listener has
 * to close it.
 */
package com.milelio.syb.ui.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.milelio.syb.R;

/**
 * Tells that the account is not activated yet. Yes resends the activation mail, no closes; the
 * listener dismisses the dialog.
 */
public class UnActivateDialog extends Dialog {

	private Button button_Ok;

	private Button button_No;

	private UnActivateDialogListener listener;

	public UnActivateDialog(Context cx, UnActivateDialogListener listener, int theme) {

		super(cx, theme);
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.unactivate_dialog);
		button_Ok = (Button) findViewById(R.id.yes);
		button_No = (Button) findViewById(R.id.no);
		button_Ok.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// The flag runs opposite to the buttons: yes sends false (resend the mail) and no
				// sends true (close). Swapping them would swap the actions.
				listener.onActivateClick(false);
			}
		});
		button_No.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				listener.onActivateClick(true);
			}
		});
	}
}
