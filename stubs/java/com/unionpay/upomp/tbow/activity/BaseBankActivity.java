// Stand-in for the UnionPay UPOMP plug-in's base of its bank-card screens: the shared user (the stand-in's own
// UnionPay user), the title bar, requests (none reaches a server: each ends in netConnectFinish() with
// getIsRequestOk() false), toasts, card-number spacing and the input checks.
package com.unionpay.upomp.tbow.activity;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.unionpay.upomp.tbow.network.upay.UPayRequest;
import com.unionpay.upomp.tbow.network.upay.UPay_User;
import com.unionpay.upomp.tbow.utils.MyBaseActivity;
import com.unionpay.upomp.tbow.utils.TextAll;

public class BaseBankActivity extends MyBaseActivity {
	protected static UPay_User mUPay_User = new UPay_User();
	/** the SMS code request under way, if any */
	protected UPayRequest getShortMessage;
	protected TextView titleBar_name;
	private ProgressDialog progress;

	@Override
	public void onContentChanged() {
		super.onContentChanged();
		titleBar_name = (TextView) findViewById(getResourceId("id", "titleBarName"));
	}

	@Override
	public void onBackPressed() {
		onMyBackPressed();
	}

	public void onMyBackPressed() {
		finish();
	}

	/** called when a request started by startNetConnect has its answer */
	protected void netConnectFinish() {
	}

	public void tab1Button() {
	}

	public void tab2Button() {
	}

	public void tab3Button() {
	}

	/** Marks the current tab of the plug-in's tab bar; the stand-in's screens have none. */
	void setImageButtonState(int tab) {
	}

	/** the title of a page; the app shows only the card page, 10 */
	String getTitleName(int page) {
		return TextAll.ADD_CARD;
	}

	boolean startNetConnect(UPayRequest request) {
		progress = ProgressDialog.show(this, null, TextAll.CONNECTING);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				netConnectFinish();
			}
		});
		return true;
	}

	void netConnectProgressCancel() {
		if (progress != null) {
			progress.dismiss();
			progress = null;
		}
	}

	/** Shows the exit dialog after a timeout; the stand-in's requests answer at once and never time out. */
	boolean timeoutExitDialog() {
		return false;
	}

	/** Closes the plug-in's other screens; the stand-in's screens close themselves as the user moves on. */
	void clearActivity() {
	}

	void ToastInfo(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	/** The stand-in's texts are plain, so they are shown as they are. */
	void ToastInfoDES3(String text) {
		ToastInfo(text);
	}

	/** groups the typed card number in fours */
	void bankCardNumAddSpace(EditText input) {
		input.addTextChangedListener(new TextWatcher() {
			private boolean spacing;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (spacing) {
					return;
				}
				String digits = s.toString().replace(" ", "");
				StringBuilder spaced = new StringBuilder();
				for (int i = 0; i < digits.length(); i++) {
					if (i > 0 && i % 4 == 0) {
						spaced.append(' ');
					}
					spaced.append(digits.charAt(i));
				}
				if (!spaced.toString().equals(s.toString())) {
					spacing = true;
					s.replace(0, s.length(), spaced);
					spacing = false;
				}
			}
		});
	}

	boolean viableBankCardNumber(char[] number) {
		return check(digits(number, 13, 19), 0);
	}

	boolean viableBankCardPassword(char[] password) {
		return check(digits(password, 6, 6), 1);
	}

	boolean viableShortMessage(String code) {
		return check(digits(code.toCharArray(), 6, 6), 3);
	}

	boolean viableBankCardMonth(String month) {
		return check(month.length() == 2, 4);
	}

	boolean viableBankCardYear(String year) {
		return check(year.length() == 4, 5);
	}

	boolean viableBankCardCVN2(char[] cvn2) {
		return check(digits(cvn2, 3, 3), 7);
	}

	private boolean check(boolean ok, int message) {
		if (!ok) {
			ToastInfoDES3(TextAll.ToastInfoText[message]);
		}
		return ok;
	}

	private static boolean digits(char[] s, int min, int max) {
		if (s == null || s.length < min || s.length > max) {
			return false;
		}
		for (char c : s) {
			if (c < '0' || c > '9') {
				return false;
			}
		}
		return true;
	}
}
