/*
 * Displays and edits the user's profile. onResume asks AccountInfoManager for the profile of
 * FusionCode.use_id. infoHandler passes a successful reply to doInfo and then, on any reply, fills
 * the fields from FusionCode.user through initData. The commit button checks the nickname and
 * mobile, builds a User from the fields, and sends it to ChangeInfoManager; changeHandler handles
 * the result. Tapping the birthday opens a DatePicker dialog that holds its choice in year, month
 * and day and writes it back as text. isMsgSend and hasClick each allow only one request of their
 * kind at a time.
 */
package com.milelio.syb.ui.activity.account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.milelio.syb.R;
import com.milelio.syb.logic.FusionCode;
import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.logic.SavePower;
import com.milelio.syb.logic.bookstore.AccountInfoManager;
import com.milelio.syb.logic.bookstore.ChangeInfoManager;
import com.milelio.syb.logic.model.store.User;
import com.milelio.syb.util.DialogUtil;
import com.milelio.syb.util.ToastUtil;

@SuppressLint("HandlerLeak")
public class AccountInfoActivity extends Activity {
	private EditText nick_name;
	private EditText birth;
	private EditText tel;
	private EditText invideCode;
	private RadioButton man;
	private RadioButton woman;
	private Button commit;
	/**
	 * Hold the picker's date with a 0-based month. They stay 0 until the birthday dialog has been
	 * opened.
	 */
	private int year;
	private int month;
	private int day;
	private TextView name;
	private TextView authUserName;
	private LayoutInflater inflator;
	private boolean isMsgSend;
	private boolean hasClick;

	/**
	 * Walks the picker's view tree and disables every TextView, EditText included. The date can
	 * then change only through the picker's controls, not by typing.
	 */
	private void setDisabledTextViews(ViewGroup dp) {
		int n = dp.getChildCount();
		for (int x = 0; x < n; x++) {
			View v = dp.getChildAt(x);
			if (v instanceof TextView) {
				v.setEnabled(false);
			} else if (v instanceof ViewGroup) {
				setDisabledTextViews((ViewGroup) v);
			}
		}
	}

	View.OnClickListener dateClick = new View.OnClickListener() {
		public void onClick(View v) {
			View dateLayout = inflator.inflate(R.layout.datapicker, null);
			DatePicker dataPicker = (DatePicker) dateLayout.findViewById(R.id.datepicker);
			String temp = birth.getText().toString();
			// Expects the birth text as year-month-day with a 1-based month. DatePicker months are
			// 0-based, so "1990-5-7" gives month 4. Text that can't be read gives 1970-1-1.
			String[] data = temp.split("-");
			try {
				year = Integer.parseInt(data[0]);
				month = Integer.parseInt(data[1]) - 1;
				day = Integer.parseInt(data[2]);
			} catch (RuntimeException e) {
				year = 1970;
				month = 0;
				day = 1;
			}
			dataPicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
				public void onDateChanged(DatePicker view, int y, int monthOfYear, int dayOfMonth) {
					year = y;
					month = monthOfYear;
					day = dayOfMonth;
				}
			});
			setDisabledTextViews(dataPicker);
			DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The month is written back 1-based, so picker month 4 gives "1990-5-7".
					birth.setText(new StringBuilder(String.valueOf(year)).append("-").append(month + 1).append("-")
							.append(day).toString());
					dialog.dismiss();
				}
			};
			DialogInterface.OnClickListener cancleListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			};
			DialogUtil.customDialogue(AccountInfoActivity.this, dateLayout, R.string.account_commit,
					R.string.account_cancle, okListener, cancleListener);

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_info);
		if (savedInstanceState != null) {
			finish();
		} else {
			inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			initView();
			AccountInfoManager.getInstance().registerHandler(infoHandler);
			ChangeInfoManager.getInstance().registerHandler(changeHandler);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogicFace.activityForToastShow = this;
		LogicFace.currentActivity = this;
		if (!isMsgSend) {
			isMsgSend = true;
			AccountInfoManager.getInstance().getInfo(FusionCode.use_id);
		}
	}

	private void initView() {
		authUserName = (TextView) findViewById(R.id.one);
		name = (TextView) findViewById(R.id.tag);
		nick_name = (EditText) findViewById(R.id.edit_nick);
		birth = (EditText) findViewById(R.id.edit_birthday);
		tel = (EditText) findViewById(R.id.edit_tel);
		invideCode = (EditText) findViewById(R.id.invite_code_et);
		man = (RadioButton) findViewById(R.id.isMan);
		woman = (RadioButton) findViewById(R.id.isWoman);
		commit = (Button) findViewById(R.id.commit);
		commit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!hasClick) {
					hasClick = true;
					User temp = new User();
					temp.nickname = nick_name.getText().toString().trim();
					// The trimmed nickname must be 2 to 12 characters long. hasClick is reset on
					// failure so the user can try again.
					if (temp.nickname.length() < 2 || temp.nickname.length() > 12) {
						ToastUtil.showShotToast(R.string.tip_nickname);
						hasClick = false;
						return;
					}
					if (man.isChecked()) {
						temp.sex = "1";
					} else {
						temp.sex = "2";
					}
					// These use the dialog-held values as they are, so month stays 0-based (May is
					// sent as "4"). The birth text below is 1-based.
					temp.birthyear = String.valueOf(year) + "";
					temp.birthmonth = String.valueOf(month) + "";
					temp.birthday = String.valueOf(day) + "";
					temp.birth = birth.getText().toString().trim();
					temp.mobile = tel.getText().toString().trim();
					// Only the length of the mobile number is checked, and it must be exactly 11
					// characters.
					if (temp.mobile.length() == 11) {
						ChangeInfoManager.getInstance().changeInfo(temp);
					} else {
						ToastUtil.showShotToast(R.string.account_tel_error);
						hasClick = false;
					}
				}
			}
		});
	}

	/**
	 * Copies FusionCode.user into the fields and sets the birth text.
	 */
	private void initData() {
		name.setText(FusionCode.user.email);
		nick_name.setText(FusionCode.user.nickname);
		tel.setText(FusionCode.user.mobile);
		StringBuffer sb = new StringBuffer();
		try {
			// Parts that are 0 or below become 1970, 1 and 1, so year "0", month "5", day "7"
			// gives "1970-5-7". If a part isn't numeric, the exception stops the chain, and only
			// the parts already appended stay in the text.
			sb.append(Integer.parseInt(FusionCode.user.birthyear) <= 0 ? 1970 : FusionCode.user.birthyear).append(
					"-" + (Integer.parseInt(FusionCode.user.birthmonth) <= 0 ? 1 : FusionCode.user.birthmonth))
					.append("-" + (Integer.parseInt(FusionCode.user.birthday) <= 0 ? 1 : FusionCode.user.birthday));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		birth.setText(sb.toString());
		birth.setOnClickListener(dateClick);
		// "0" shows the plain name label in black and "1" the other label in red. Any other value
		// leaves the label unchanged.
		if (FusionCode.user.authorization.equals("0")) {
			authUserName.setText(R.string.account_name);
			authUserName.setTextColor(getResources().getColor(R.color.black));
		} else if (FusionCode.user.authorization.equals("1")) {
			authUserName.setText(R.string.account_name_1);
			authUserName.setTextColor(getResources().getColor(R.color.red));
		}
		// Only "1" checks the man button, and any other value checks woman.
		boolean isMan = FusionCode.user.sex.equals("1") ? true : false;
		if (isMan) {
			man.setChecked(true);
			woman.setChecked(false);
		} else {
			man.setChecked(false);
			woman.setChecked(true);
		}
	}

	private Handler infoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			Object object = msg.obj;
			switch (what) {
			case 300:
				AccountInfoManager.getInstance().closeProgressDialog();
				AccountInfoManager.getInstance().doInfo(object);
				break;
			case 500:
			case 520:
				AccountInfoManager.getInstance().closeProgressDialog();
				Activity activity = LogicFace.activityForToastShow;
				if (activity instanceof AccountInfoActivity) {
					ToastUtil.showShotToast(R.string.connect_timeout);
				}
				break;
			}
			// Runs after every reply, timeouts included, so the fields always show what
			// FusionCode.user holds. Clearing isMsgSend lets the next onResume request again.
			initData();
			isMsgSend = false;
		}
	};
	private Handler changeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			Object object = msg.obj;
			switch (what) {
			case 300:
				// Success and timeout both clear hasClick so commit works again. Any other code
				// leaves it set.
				hasClick = false;
				ChangeInfoManager.getInstance().closeProgressDialog();
				ChangeInfoManager.getInstance().doChange(object);
				break;
			case 500:
			case 520:
				hasClick = false;
				ChangeInfoManager.getInstance().closeProgressDialog();
				Activity activity = LogicFace.activityForToastShow;
				if (activity instanceof AccountInfoActivity) {
					ToastUtil.showShotToast(R.string.connect_timeout);
				}
				break;
			}
		}
	};

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		SavePower.getInstance().SaveActivity(outState, true);
	}
}
