/*
 * Activity that collects the details needed to bind a bank card, checks them and sends a bind
 * request through the inherited network layer. onCreate builds the expiry-year list and wires each
 * control to a listener object, and the listeners call back into package-visible fields and
 * methods such as validateAndBindCard. Card and CVN2 passwords come back from
 * PasswordInputActivity through its static fields and are copied in onResume, with passwordTarget
 * choosing which one. netConnectFinish handles both the SMS-code request and the bind request; on
 * a bind result it stores the outcome on mUPay_User and moves to the result screen.
 */
package com.unionpay.upomp.tbow.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.unionpay.upomp.tbow.network.upay.UPay_6_2_Bind_Bank_Card;
import com.unionpay.upomp.tbow.utils.Common;
import com.unionpay.upomp.tbow.utils.MyBaseActivity;
import com.unionpay.upomp.tbow.utils.TextAll;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CardBindingActivity extends BaseBankActivity {

	private UPay_6_2_Bind_Bank_Card bindCardRequest;// 绑卡

	private TextView userNameView; // 持卡人姓名
	private RadioButton debitCardRadio; // 借记卡
	private RadioButton creditCardRadio; // 信用卡
	EditText cardNumberInput; // 卡号的输入
	EditText phoneNumInput; // 手机号的输入

	private Button cardPassButton; // 卡密码
	/** 有效月份 */
	Button validityMonthButton;
	/** 有效年份 */
	Button validityYearButton;
	private Button cvn2Button; // cvn2
	/** 手机验证码 */
	EditText shortMessageInput;
	/** 获取验证码 */
	Button shortMessageButton;
	private CheckBox setDefaultCheck; // 设为默认支付方式
	private Button confirmButton; // 添加卡确定按钮
	private Button backButton;

	/** 信用卡相关信息的布局 */
	RelativeLayout creditCardOptionLayout;
	/** CVN2所在的布局 */
	RelativeLayout cvn2Layout;
	String validMonth = ""; // 有效月份
	String validYear = ""; // 有效年份

	/**
	 * onResume sets this to -1 after every resume, so it has to be set again before the next
	 * password entry for a value to be copied.
	 */
	byte passwordTarget = 0; // 密码目标类型 0 银行卡密码，1 CVN2密码
	char[] cardPassword = null; // 银行卡密码
	char[] cvn2Password = null; // CVN2密码

	/** 隐藏部分数字后的手机号码 */
	private String maskedPhoneNum = "";
	String[] monthOptions = { "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12" };
	/**
	 * Filled in onCreate with ten consecutive years starting at the current one.
	 */
	String[] yearOptions = new String[10];
	int selectedMonthIndex = -1;
	int selectedYearIndex = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MyBaseActivity.getResourceId("layout", "upomp_tbow_bankcard_add_card"));

		// Only the four-digit year is used, so for a current year Y the options run from Y to Y+9
		// and no past year is offered.
		String YearAndMonth = new SimpleDateFormat("yyyy-MM").format(new Date());
		Common.log("date:" + YearAndMonth);
		int intYear = Integer.valueOf(YearAndMonth.substring(0, 4));
		for (int year = intYear; year < intYear + 10; year++) {
			yearOptions[year - intYear] = "" + year;
		}

		initViews();

		cardPassButton.setOnClickListener(new CardPassClickListener(this));

		validityMonthButton.setOnClickListener(new ValidityMonthClickListener(this));

		validityYearButton.setOnClickListener(new ValidityYearClickListener(this));

		cvn2Button.setOnClickListener(new Cvn2ClickListener(this));

		shortMessageButton.setOnClickListener(new ShortMessageClickListener(this));

		confirmButton.setOnClickListener(new ConfirmClickListener(this));

		backButton.setOnClickListener(new BackClickListener(this));
		/* 信用卡选项点击事件 */
		creditCardRadio.setOnClickListener(new CreditCardCheckListener(this));
		/* 借记卡选项点击事件 */
		debitCardRadio.setOnClickListener(new DebitCardCheckListener(this));
	}

	private void initViews() {
		cvn2Layout = (RelativeLayout) findViewById(MyBaseActivity.getResourceId("id", "rl_cvn2_main"));
		creditCardOptionLayout = (RelativeLayout) findViewById(MyBaseActivity.getResourceId("id", "rl_credit_card_option"));

		cardPassButton = (Button) findViewById(MyBaseActivity.getResourceId("id", "btn_card_pass"));// 卡密码

		userNameView = (TextView) findViewById(MyBaseActivity.getResourceId("id", "tv_real_binding_user_name"));

		// 添加卡两个选项
		findViewById(MyBaseActivity.getResourceId("id", "rg_two_types"));

		debitCardRadio = (RadioButton) findViewById(MyBaseActivity.getResourceId("id", "rb_debit_card"));
		creditCardRadio = (RadioButton) findViewById(MyBaseActivity.getResourceId("id", "rb_credit_card"));

		// 卡号的输入
		cardNumberInput = (EditText) findViewById(MyBaseActivity.getResourceId("id", "et_card_num"));
		// 有效月份
		validityMonthButton = (Button) findViewById(MyBaseActivity.getResourceId("id", "btn_validity_month"));
		// 有效年份
		validityYearButton = (Button) findViewById(MyBaseActivity.getResourceId("id", "btn_validity_year"));
		// cvn2
		cvn2Button = (Button) findViewById(MyBaseActivity.getResourceId("id", "btn_cvn2"));
		// 手机号
		phoneNumInput = (EditText) findViewById(MyBaseActivity.getResourceId("id", "et_phone_num"));
		shortMessageInput = (EditText) findViewById(MyBaseActivity.getResourceId("id", "et_short_message"));

		// 获取验证码
		shortMessageButton = (Button) findViewById(MyBaseActivity.getResourceId("id", "btn_short_message"));
		// 设为默认
		setDefaultCheck = (CheckBox) findViewById(MyBaseActivity.getResourceId("id", "cb_set_default"));
		// 确定按钮
		confirmButton = (Button) findViewById(MyBaseActivity.getResourceId("id", "btn_confirm"));
		// 后退按钮
		backButton = (Button) findViewById(MyBaseActivity.getResourceId("id", "btn_back"));

		// These defaults match the checked debit radio; panType "00" is the value
		// validateAndBindCard treats as debit.
		userNameView.setText(mUPay_User.Name);// 设置用户名
		debitCardRadio.setChecked(true);
		mUPay_User.panType = "00";
		setDefaultCheck.setChecked(true);
		// 显示用户手机号，将手机号第4到第8位用*显示
		maskedPhoneNum = mUPay_User.MobileNumber;
		// Indexes 3 to 7 are overwritten, so MobileNumber needs at least eight characters; for
		// example 13812345678 is shown as 138*****678.
		char[] chars = maskedPhoneNum.toCharArray();
		for (int i = 3; i < 8; i++) {
			chars[i] = '*';
		}
		maskedPhoneNum = new String(chars);
		phoneNumInput.setText(maskedPhoneNum);
		// Clears any card password or CVN2 left on the shared user object from an earlier attempt.
		mUPay_User.cardPass = null;
		mUPay_User.cvn2 = null;
		// validateAndBindCard strips spaces from this field before checking the number.
		bankCardNumAddSpace(cardNumberInput);
	}

	/**
	 * 验证绑卡手机号
	 * 
	 * @param bindcardMobileNum
	 * @return boolean
	 */
	final boolean validateBindPhone(String bindcardMobileNum) {
		// An unchanged masked field means the user kept the default, so the full stored number is
		// used rather than the starred text.
		if (bindcardMobileNum.equals(maskedPhoneNum)) { // 为默认时
			mUPay_User.bindcardMobileNum = mUPay_User.MobileNumber;
			return true;
		}

		// 验证用户手机号
		if (bindcardMobileNum == null || bindcardMobileNum.equals("")) {
			ToastInfoDES3(TextAll.ToastInfoText[2]);
			return false;
		}

		// Only 11-character values starting with 1 get past this point; anything else shows a
		// toast and returns false.
		if (bindcardMobileNum.length() == 11 && bindcardMobileNum.startsWith("1")) {
			int in = 0;
			for (int i = 0; i < bindcardMobileNum.length(); i++) {
				if (bindcardMobileNum.charAt(i) >= '0' && bindcardMobileNum.charAt(i) <= '9') {
					in++;
				}
			}

			// All eleven characters are digits, so the input is taken as a complete new number.
			if (in == bindcardMobileNum.length()) {
				mUPay_User.bindcardMobileNum = bindcardMobileNum;
				return true;
			}
			// 非数字位取自真实手机号的对应位
			String phoneNum = "";
			// For a stored 13812345678 and an input of 139*****678, the digits are kept and the
			// stars take 12345, giving 13912345678; any non-digit is replaced, not only '*'.
			for (int i = 0; i < bindcardMobileNum.length(); i++) {
				if (bindcardMobileNum.charAt(i) >= '0' && bindcardMobileNum.charAt(i) <= '9') {
					phoneNum += bindcardMobileNum.charAt(i);
				} else {
					phoneNum += mUPay_User.MobileNumber.charAt(i);
				}
			}
			mUPay_User.bindcardMobileNum = phoneNum;
			return true;
		} else {
			ToastInfoDES3(TextAll.ToastInfoText[6]);
		}
		return false;
	}

	/**
	 * 绑卡
	 */
	final void submitBindCard() {
		// 选择是否设为默认卡
		if (setDefaultCheck.isChecked()) {
			mUPay_User.isDefault = "1";
		} else {
			mUPay_User.isDefault = "0";
		}
		bindCardRequest = new UPay_6_2_Bind_Bank_Card(mUPay_User);
		// When the connection is not started the request is dropped, so netConnectFinish never
		// handles a bind request that was not sent.
		if (!startNetConnect(bindCardRequest)) {
			bindCardRequest = null;
		}
	}

	/**
	 * 校验输入的卡信息，全部通过后绑卡
	 */
	static void validateAndBindCard(CardBindingActivity activity) {
		// Spaces added for display are removed before the card number is checked.
		char[] cardNum = activity.cardNumberInput.getText().toString().replaceAll(" ", "").toCharArray();
		mUPay_User.MobileMac = activity.shortMessageInput.getText().toString();
		// Both branches clear cardPass and cvn2 first, so a failed check leaves neither secret on
		// mUPay_User; only the one this card type needs is set, and only after every check passes.
		if (mUPay_User.panType.equals("00")) { // 借记卡
			mUPay_User.panTypeName = "\u501f\u8bb0\u5361";
			mUPay_User.panDate = "";
			mUPay_User.cvn2 = null;
			mUPay_User.cardPass = null;
			// && stops at the first failed check, so only that check's message appears; the order
			// is number, password, phone, then SMS code.
			if (activity.viableBankCardNumber(cardNum) && activity.viableBankCardPassword(activity.cardPassword)
					&& activity.validateBindPhone(activity.phoneNumInput.getText().toString())
					&& activity.viableShortMessage(activity.shortMessageInput.getText().toString())) {
				mUPay_User.pan = cardNum;
				mUPay_User.cardPass = activity.cardPassword;
				activity.submitBindCard();
			}
		} else { // 信用卡
			// Expiry is the month string followed by the year string, and it is stored before the
			// checks run, so it stays set even if they fail.
			mUPay_User.panDate = activity.validMonth + activity.validYear;
			mUPay_User.panTypeName = "\u4fe1\u7528\u5361";
			mUPay_User.cardPass = null;
			mUPay_User.cvn2 = null;
			if (activity.viableBankCardNumber(cardNum) && activity.viableBankCardMonth(activity.validMonth)
					&& activity.viableBankCardYear(activity.validYear)
					&& activity.viableBankCardCVN2(activity.cvn2Password)
					&& activity.validateBindPhone(activity.phoneNumInput.getText().toString())
					&& activity.viableShortMessage(activity.shortMessageInput.getText().toString())) {
				mUPay_User.pan = cardNum;
				mUPay_User.cvn2 = activity.cvn2Password;
				activity.submitBindCard();
			}
		}
	}

	@Override
	protected void netConnectFinish() {
		if (!timeoutExitDialog()) {
			// A finished SMS-code request only shows a message on failure; in both cases the
			// reference is cleared and the progress indicator is cancelled.
			if (getShortMessage != null) {
				if (getShortMessage.getIsRequestOk()) {
					getShortMessage = null;
				} else {
					ToastInfo(getShortMessage.getRespDesc());
					getShortMessage = null;
				}
				netConnectProgressCancel();
			}
			if (bindCardRequest != null) {
				// The response description is stored whether the bind succeeded or not.
				mUPay_User.cardError = bindCardRequest.getRespDesc();
				if (bindCardRequest.getIsRequestOk()) {
					mUPay_User.isBindCardSuccess = true;
				} else {
					mUPay_User.isBindCardSuccess = false;
				}
				netConnectProgressCancel();
				bindCardRequest = null;
				// The outcome reaches CardBindResultActivity only through mUPay_User; this screen
				// is finished and clearActivity is called after the result screen is launched.
				startActivity(new Intent(this, CardBindResultActivity.class));
				finish();
				clearActivity();
			}
		}
	}

	public Handler myBtnMessageHandler = new BindingMessageHandler(this);

	@Override
	public void tab1Button() {

	}

	@Override
	public void tab2Button() {

	}

	@Override
	public void tab3Button() {

	}

	@Override
	public void onMyBackPressed() {
		// Back returns to CardTypeSelectActivity and finishes this screen.
		Intent intent = new Intent(CardBindingActivity.this, CardTypeSelectActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		setImageButtonState(2);
		titleBar_name.setText(getTitleName(10));
		// The flag is cleared once it has been consumed, so resuming this screen again does not
		// copy the password a second time.
		if (PasswordInputActivity.isChangePasswordOk) { // 当密码设置成功时处理
			if (passwordTarget == 0) { // 银行卡密码输入完成
				// Copies passwordCharLength characters into a new array and shows one star per
				// character, so six digits display as ******.
				cardPassword = new char[PasswordInputActivity.passwordCharLength];
				String cardPassHide = "";
				for (int i = 0; i < cardPassword.length; i++) {
					cardPassword[i] = PasswordInputActivity.passwordChar[i];
					cardPassHide += "*";
				}

				cardPassButton.setText(cardPassHide);
			} else if (passwordTarget == 1) { // CVN2密码输入完成
				cvn2Password = new char[PasswordInputActivity.passwordCharLength];
				String cvn2PassHide = "";
				for (int i = 0; i < cvn2Password.length; i++) {
					cvn2Password[i] = PasswordInputActivity.passwordChar[i];
					cvn2PassHide += "*";
				}

				cvn2Button.setText(cvn2PassHide);
			}
			PasswordInputActivity.isChangePasswordOk = false;
		}
		passwordTarget = -1;
		// Every slot of the static buffer is overwritten and its length is set to zero, so the
		// copied digits no longer remain in PasswordInputActivity.
		for (int i = 0; i < PasswordInputActivity.passwordChar.length; i++) {
			PasswordInputActivity.passwordChar[i] = '9';
		}
		PasswordInputActivity.passwordCharLength = 0;
	}

}
