/*
 * Shows the signed-in user's email with three buttons. Look and exit forward to
 * AccountDialogListener without dismissing, so the listener decides whether to close; cancel only
 * dismisses. Views are bound in onCreate, so setName has no effect before the dialog is first
 * created.
 */
package com.milelio.syb.ui.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.milelio.syb.R;
import com.milelio.syb.logic.FusionCode;

public class AccountDialog extends Dialog {
	
	private Button button_look;
	
	private Button button_exit;
	
	private Button button_cancle;
	
	private TextView name;
	
	private AccountDialogListener listener;
	
	public AccountDialog(Context cx, AccountDialogListener listener, int theme){
		
		super(cx, theme);
		this.listener = listener;
	}
	
	@Override
	protected void onCreate(Bundle bundle) {
		
		super.onCreate(bundle);
		setContentView(R.layout.account_dialog);
		button_look = (Button)findViewById(R.id.look);
		button_exit = (Button)findViewById(R.id.exit);
		button_cancle = (Button)findViewById(R.id.cancle);
		name = (TextView)findViewById(R.id.name);
		// FusionCode.user must be non-null when the dialog is first shown, or this line fails.
		name.setText(FusionCode.user.email);
		button_look.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				listener.onLookClick();
			}
		});
		button_exit.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				listener.onExitClick();
			}
		});
		button_cancle.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				dismiss();
			}
		});
	}
	
	/**
	 * Refreshes the email after the user changes; the null check covers calls made before onCreate
	 * has bound the view.
	 */
	public void setName() {
		
		if(name != null) {
			
			name.setText(FusionCode.user.email);
		}
	}
}
