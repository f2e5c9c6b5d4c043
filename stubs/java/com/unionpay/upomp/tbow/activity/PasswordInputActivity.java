// Stand-in for the UnionPay UPOMP plug-in's password keypad: a password field and an OK button. OK leaves the
// digits in the shared buffer passwordChar for the screen that opened it and sets isChangePasswordOk.
package com.unionpay.upomp.tbow.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.unionpay.upomp.tbow.utils.MyBaseActivity;
import com.unionpay.upomp.tbow.utils.TextAll;

public class PasswordInputActivity extends MyBaseActivity {
	static boolean isChangePasswordOk;
	static char[] passwordChar = new char[12];
	static int passwordCharLength;

	/** puts the password the opening screen holds (may be null) into the shared buffer */
	static void setPasswordChar(char[] password) {
		passwordCharLength = password == null ? 0 : Math.min(password.length, passwordChar.length);
		if (password != null) {
			System.arraycopy(password, 0, passwordChar, 0, passwordCharLength);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final EditText input = new EditText(this);
		input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
		input.setText(new String(passwordChar, 0, passwordCharLength));
		Button ok = new Button(this);
		ok.setText(TextAll.OK);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Editable text = input.getText();
				passwordCharLength = Math.min(text.length(), passwordChar.length);
				text.getChars(0, passwordCharLength, passwordChar, 0);
				isChangePasswordOk = true;
				finish();
			}
		});
		LinearLayout page = new LinearLayout(this);
		page.setOrientation(LinearLayout.VERTICAL);
		page.addView(input);
		page.addView(ok);
		setContentView(page);
	}
}
