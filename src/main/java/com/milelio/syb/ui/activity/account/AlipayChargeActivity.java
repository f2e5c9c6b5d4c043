/*
 * Recharges through the same order, payment and update chain as AccountMoneyNoMMActivity, but
 * shows no balance; updateHandle only passes the reply to doUpdateOrder and closes the dialog. The
 * isClicked flag stops a second tap from starting another order while one is in progress. The pay
 * listener sets it, and it is cleared on each validation failure, order failure and timeout, when
 * any payment result arrives, and in onResume. The memo toast is shown only when the memo is not
 * blank.
 */
package com.milelio.syb.ui.activity.account;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.milelio.syb.R;
import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.logic.SavePower;
import com.milelio.syb.logic.bookstore.RechargeManager;
import com.milelio.syb.logic.model.store.OrderItem;
import com.milelio.syb.util.ToastUtil;
import com.milelio.syb.util.Util;
import com.milelio.syb.util.alipay.MobileSecurePayHelper;
import com.milelio.syb.util.alipay.MobileSecurePayer;
import com.milelio.syb.util.alipay.ResultChecker;

public class AlipayChargeActivity extends Activity {

	Button pay;
	EditText money_input;
	
	String mount_fen;
	String mount_yuan;
	String orderId;
	/**
	 * Set when the pay button is tapped; while it is true, further taps are ignored.
	 */
	private boolean isClicked = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alipay_cz);
		if (null != savedInstanceState) {
			finish();
		} else {
			initView();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		LogicFace.activityForToastShow = this;
		LogicFace.currentActivity = this;
		// Cleared on return so the button works again. This matters because the listener leaves
		// the flag true when detectMobile_sp returns false.
		isClicked = false;
	}

	private void initView() {
		pay = (Button) findViewById(R.id.cz);
		money_input = (EditText) findViewById(R.id.edit_money);
		pay.setOnClickListener(payListener);
	}

	private Handler rechargeHandle = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 300:
				RechargeManager.getInstance().closeProgressDialog();
				OrderItem temp = RechargeManager.getInstance()
						.doOrder(msg.obj);
				// Both a null item and a missing order id release the guard, but only the missing
				// id shows a toast.
				if (null != temp) {
					if (null != temp.order_id) {
						orderId = temp.order_id;
						String info = LogicFace.getInstance().initPaySystem(
								mount_yuan, temp.order_id);
						MobileSecurePayer msp = new MobileSecurePayer();
						msp.pay(info, alipayHandle, 1, AlipayChargeActivity.this,
								getApplicationContext());
					} else {
						ToastUtil.showShotToast(R.string.account_order_error);
						isClicked = false;
					}
				} else {
					isClicked = false;
				}
				break;
			case 500:
			case 520:
				RechargeManager.getInstance().closeProgressDialog();
				if (LogicFace.activityForToastShow instanceof AlipayChargeActivity)
					ToastUtil.showShotToast(R.string.connect_timeout);
				isClicked = false;
				break;
			}
		}
	};

	private Handler alipayHandle = new Handler() {
		public void handleMessage(Message msg) {
			String strRet = (String) msg.obj;
			// The guard is released as soon as any payment result arrives, before the parsing
			// below.
			isClicked = false;
			String resultStatus;
			int statusStart = strRet.indexOf("{") + 1;
			int statusEnd = strRet.indexOf("}");
			String memo;
			resultStatus = strRet.substring(statusStart, statusEnd);
			int imemoStart = strRet.indexOf("memo=") + 1;
			String meno = "memo=";
			imemoStart += meno.length();
			int imemoEnd = strRet.indexOf(";result=") - 1;
			memo = strRet.substring(imemoStart, imemoEnd);

			ResultChecker resultChecker = new ResultChecker(strRet);
			String success = resultChecker.getSuccess();
			int retVal = resultChecker.checkSign();

			switch (retVal) {
			case 0:
				// A null or whitespace-only memo is not toasted, unlike the inline form in
				// AccountMoneyNoMMActivity.
				if (!(null == memo || "".equals(memo.trim()))) {
					Toast.makeText(AlipayChargeActivity.this, memo,
							Toast.LENGTH_SHORT).show();
				}
				RechargeManager.getInstance().registerHandler(updateHandle);
				RechargeManager.getInstance().updateOrder(orderId, "0", mount_fen);
				break;
			case 1:
				if (!(null == memo || "".equals(memo.trim()))) {
					Toast.makeText(AlipayChargeActivity.this, memo,
							Toast.LENGTH_SHORT).show();
				}
				RechargeManager.getInstance().registerHandler(updateHandle);
				RechargeManager.getInstance().updateOrder(orderId, "0", mount_fen);
				break;
			case 2:
				// Only this combination marks the order paid ("1"); every other result sends "0"
				// with the same fen amount.
				if (resultStatus.equals("9000") && success.equals("true")) {
					RechargeManager.getInstance().registerHandler(updateHandle);
					RechargeManager.getInstance().updateOrder(orderId, "1", mount_fen);
				} else {
					if (!(null == memo || "".equals(memo.trim()))) {
						Toast.makeText(AlipayChargeActivity.this, memo, Toast.LENGTH_SHORT).show();
					}
					RechargeManager.getInstance().registerHandler(updateHandle);
					RechargeManager.getInstance().updateOrder(orderId, "0", mount_fen);
				}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * The value that doUpdateOrder returns is not used here. closeProgressDialog runs after the
	 * switch, so the dialog closes for every message code.
	 */
	private Handler updateHandle = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 300:
				RechargeManager.getInstance().doUpdateOrder(msg.obj);
				break;
			case 500:
			case 520:
				break;
			}
			RechargeManager.getInstance().closeProgressDialog();
		}
	};

	View.OnClickListener payListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Taps are ignored until the guard is released.
			if(!isClicked){
				isClicked = true;
				MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(
						AlipayChargeActivity.this);
				boolean isExist = mspHelper.detectMobile_sp();
				if (isExist) {
					String mount = money_input.getText().toString().trim();
					if (!mount.equals("")) {
						boolean isRight = Util.checkMoney(mount);
						if (isRight) {
							float temp = Float.parseFloat(mount);
							if (temp >= 5) {
								// For example, an input of 5 becomes 500 fen, which gives
								// mount_fen "500" and mount_yuan "5.0".
								int fen = Math.round(temp * 100);
								mount_yuan = String.valueOf(fen / 100f);
								mount_fen = String.valueOf(fen);
								RechargeManager.getInstance().registerHandler(
										rechargeHandle);
								RechargeManager.getInstance()
										.getOrder(fen, 1);
							} else {
								ToastUtil
										.showShotToast(R.string.account_money_less);
								isClicked = false;
							}
						} else {
							ToastUtil.showShotToast(R.string.account_money_error);
							isClicked = false;
						}
					} else {
						ToastUtil.showShotToast(R.string.account_money_empty);
						isClicked = false;
					}
				}
			}
		}
	};

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The bundle goes to SavePower; a rebuilt instance finishes in onCreate without binding
		// its views.
		SavePower.getInstance().SaveActivity(outState, true);
	}
}
