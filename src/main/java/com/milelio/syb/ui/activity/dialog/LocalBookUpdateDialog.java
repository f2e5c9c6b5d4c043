/*
 * Confirmation dialog built on the localbook_login_dialog layout. Yes calls onLocalLogin on the
 * listener and then dismisses; no only dismisses. The listener therefore learns of a confirmation
 * only. The lay field is never bound here.
 */
package com.milelio.syb.ui.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.milelio.syb.R;

public class LocalBookUpdateDialog extends Dialog{
	
	private LinearLayout lay;
	private Button button_Ok;
	private Button button_No;
	
	private LocBookUpdateDialogListener listener;
	
	public LocalBookUpdateDialog(Context cx, LocBookUpdateDialogListener listener, int theme) {
		
		super(cx, theme);
		this.listener = listener;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.localbook_login_dialog);
		button_Ok = (Button) findViewById(R.id.yes);
		button_No = (Button) findViewById(R.id.no);
		button_Ok.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				
				// The callback runs before dismiss, so the dialog is still showing while the
				// listener reacts.
				listener.onLocalLogin();
				dismiss();
			}
		});
		button_No.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				
				dismiss();
			}
		});
	}
}
