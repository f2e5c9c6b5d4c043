/*
 * Asks the user to confirm exiting and reports the choice to ExitDialogListener, true for yes and
 * false for no. Neither button dismisses the dialog, so the listener must close it. The lay field
 * is never bound here.
 */
package com.milelio.syb.ui.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.milelio.syb.R;

public class ExitDialog extends Dialog {

	private Button button_Ok;
	
	private Button button_No;
	
	private LinearLayout lay;
	
	private ExitDialogListener listener;
	
	public ExitDialog(Context cx, ExitDialogListener listener, int theme){
		
		super(cx, theme);
		this.listener = listener;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.exit_dialog);
		button_Ok = (Button) findViewById(R.id.yes);
		button_No = (Button) findViewById(R.id.no);
		button_Ok.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				
				listener.onExitClick(true);
			}
		});
		button_No.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				
				listener.onExitClick(false);
			}
		});
	}
}
