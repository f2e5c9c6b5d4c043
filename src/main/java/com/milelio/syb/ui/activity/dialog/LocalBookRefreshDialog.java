/*
 * Asks for confirmation before refreshing local books. Yes calls onLocalRefresh on the listener
 * and then dismisses. No only dismisses, so the listener hears only a confirmation.
 */
package com.milelio.syb.ui.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.milelio.syb.R;

public class LocalBookRefreshDialog extends Dialog{
	
	private Button button_Ok;
	
	private Button button_No;
	
	private LocBookRefreshDialogListener listener;
	
	public LocalBookRefreshDialog(Context cx, LocBookRefreshDialogListener listener, int theme) {
		
		super(cx, theme);
		this.listener = listener;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.localbook_refresh_dialog);
		button_Ok = (Button) findViewById(R.id.yes);
		button_No = (Button) findViewById(R.id.no);
		button_Ok.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				
				// The listener runs before dismiss, so the dialog is still showing while the
				// callback executes.
				listener.onLocalRefresh();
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
