/*
 * Asks whether to start a batch download, showing a count in the tip text. Yes and no both call
 * onDowload, with true and false respectively. Neither button dismisses the dialog, so closing it
 * is left to the listener. The count is fixed when the dialog is constructed.
 */
package com.milelio.syb.ui.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milelio.syb.R;

public class BatDownloadDialog extends Dialog {

	private Button button_Ok;
	
	private Button button_No;
	
	private LinearLayout lay;
	
	private TextView textView_tip;
	
	private BatDownloadDialogListener listener;
	
	/**
	 * Count inserted into the tip text; it is read only in onCreate, so later changes would not be
	 * shown.
	 */
	private int size;
	
	public BatDownloadDialog(Context cx, BatDownloadDialogListener listener, int theme, int size) {
		
		super(cx, theme);
		this.listener = listener;
		this.size = size;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.bat_download_dialog);
		button_Ok = (Button) findViewById(R.id.yes);
		button_No = (Button) findViewById(R.id.no);
		textView_tip = (TextView) findViewById(R.id.info);
		// Replaces every "##" in the tip_download_left text with the count. For example, size 5
		// turns "##" into "5".
		textView_tip.setText(getContext().getText(R.string.tip_download_left).toString().replace("##", size + ""));
		button_Ok.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				
				listener.onDowload(true);
			}
		});
		button_No.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				
				listener.onDowload(false);
			}
		});
	}
	
}
