/*
 * Shows the balance as AccountMoneyActivity does and adds an inline payment form that runs a chain
 * of handlers. The pay listener checks the amount, registers rechargeHandle and asks
 * RechargeManager for an order. rechargeHandle builds payment info from the returned order id and
 * starts MobileSecurePayer with alipayHandle as the callback. alipayHandle parses the result,
 * checks its signature and reports the order through updateOrder with status "1" or "0", and
 * updateHandle then shows the balance that comes back. The fields mount_fen, mount_yuan and
 * orderId carry values from one step to the next, so each must be set before the handler that
 * reads it runs.
 */
package com.milelio.syb.ui.activity.account;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.milelio.syb.R;
import com.milelio.syb.logic.FusionCode;
import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.logic.SavePower;
import com.milelio.syb.logic.bookstore.MoneyManager;
import com.milelio.syb.logic.bookstore.RechargeManager;
import com.milelio.syb.logic.model.store.OrderItem;
import com.milelio.syb.logic.model.store.OrderResult;
import com.milelio.syb.util.ToastUtil;
import com.milelio.syb.util.Util;
import com.milelio.syb.util.alipay.MobileSecurePayHelper;
import com.milelio.syb.util.alipay.MobileSecurePayer;
import com.milelio.syb.util.alipay.ResultChecker;

public class AccountMoneyNoMMActivity extends Activity {
	
	TextView money;
	TextView hongbao;
	EditText money_input;
	Button pay;
	
	/**
	 * The amount in fen as text; it is sent with every updateOrder call.
	 */
	String mount_fen;
	/**
	 * The same amount in yuan, passed to initPaySystem.
	 */
	String mount_yuan;
	/**
	 * The order id from the order response; every updateOrder call in alipayHandle reports against
	 * it.
	 */
	String orderId;
	
	/**
	 * The pending balance-request flag; onResume sets it and handle clears it.
	 */
	private boolean isMsgSend;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_money_nomm);
		if (null != savedInstanceState) {
			finish();
		} else {
			initView();
			MoneyManager.getInstance().registerHandler(handle);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		LogicFace.activityForToastShow = this;
		LogicFace.currentActivity = this;
		if(!isMsgSend){
			isMsgSend = true;
			MoneyManager.getInstance().getMoney();
		}
	}
	
	private Handler handle = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 300:
				MoneyManager.getInstance().closeProgressDialog();
				String[] data = MoneyManager.getInstance().doMoney(
						msg.obj);
				if(null != data){
					initData(data);
				}else{
					ToastUtil.showShotToast(R.string.get_money_fail);
				}
				break;
			case 500:
			case 520:
				MoneyManager.getInstance().closeProgressDialog();
				if(LogicFace.activityForToastShow instanceof AccountMoneyNoMMActivity)
					ToastUtil.showShotToast(R.string.connect_timeout);
				break;
			}
			// Cleared for every message code, so the next onResume fetches again.
			isMsgSend = false;
		}
	};
	
	private void initView(){
		money = (TextView)findViewById(R.id.money);
		hongbao = (TextView)findViewById(R.id.hongbao);
		pay = (Button)findViewById(R.id.cz);
		money_input = (EditText)findViewById(R.id.edit_money);
		pay.setOnClickListener(payListener);
	}
	
	private void initData(String[] data){
		money.setText(data[0] + FusionCode.MONEY_UNIT);
		hongbao.setText(data[1] + FusionCode.MONEY_UNIT);
	}
	
	/**
	 * Payment starts only if doOrder returns an item that has an order_id; a null item ends the
	 * flow with no message.
	 */
	private Handler rechargeHandle = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 300:
				RechargeManager.getInstance().closeProgressDialog();
				OrderItem temp = RechargeManager.getInstance()
						.doOrder(msg.obj);
				if(null != temp){
					if(null != temp.order_id){
						orderId = temp.order_id;
						// initPaySystem combines the yuan amount and the order id into the string
						// that MobileSecurePayer pays with; its result comes back to alipayHandle.
						String info = LogicFace.getInstance().initPaySystem(mount_yuan, temp.order_id);
						MobileSecurePayer msp = new MobileSecurePayer();
						msp.pay(info, alipayHandle, 1, AccountMoneyNoMMActivity.this, getApplicationContext());
					}else{
						ToastUtil.showShotToast(R.string.account_order_error);
					}
				}
				break;
			case 500:
			case 520:
				RechargeManager.getInstance().closeProgressDialog();
				if(LogicFace.activityForToastShow instanceof AccountMoneyNoMMActivity)
					ToastUtil.showShotToast(R.string.connect_timeout);
				break;
			}
		}
	};
	
	private Handler alipayHandle = new Handler() {
		public void handleMessage(Message msg) {
			String strRet = (String) msg.obj;
			String resultStatus;
			// resultStatus is the text between the first "{" and the first "}". For
			// "resultStatus={9000};memo={ok};result={...}" that gives "9000", and the memo offsets
			// (one past "memo=" plus its length, up to one before ";result=") give "ok".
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
			// Only checkSign code 2, together with status "9000" and success "true", reports the
			// order as "1". Codes 0 and 1, and code 2 with any other status, show the memo and
			// report "0". Any other code reports nothing.
			int retVal = resultChecker.checkSign();

			switch (retVal) {
			case 0:
				Toast.makeText(AccountMoneyNoMMActivity.this, memo, Toast.LENGTH_SHORT)
				.show();
				// updateHandle is registered before each updateOrder call, just as rechargeHandle
				// is registered before getOrder.
				RechargeManager.getInstance().registerHandler(updateHandle);
				RechargeManager.getInstance().updateOrder(orderId, "0", mount_fen);
				break;
			case 1:
				Toast.makeText(AccountMoneyNoMMActivity.this, memo, Toast.LENGTH_SHORT)
				.show();
				RechargeManager.getInstance().registerHandler(updateHandle);
				RechargeManager.getInstance().updateOrder(orderId, "0", mount_fen);
				break;
			case 2:
				if (resultStatus.equals("9000") && success.equals("true")) {
					RechargeManager.getInstance().registerHandler(updateHandle);
					RechargeManager.getInstance().updateOrder(orderId, "1", mount_fen);
				} else {
					Toast.makeText(AccountMoneyNoMMActivity.this, memo,
							Toast.LENGTH_SHORT).show();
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
	 * Shows the balance and red-packet total from the update response; on a timeout it only closes
	 * the dialog, so the old figures stay on screen.
	 */
	private Handler updateHandle = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 300:
				RechargeManager.getInstance().closeProgressDialog();
				OrderResult result = RechargeManager.getInstance()
						.doUpdateOrder(msg.obj);
				if(null != result){
					money.setText(result.balance + FusionCode.MONEY_UNIT);
					hongbao.setText(result.red_total + FusionCode.MONEY_UNIT);
				}
				break;
			case 500:
			case 520:
				RechargeManager.getInstance().closeProgressDialog();
				break;
			}
		}
	};
	
	View.OnClickListener payListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(AccountMoneyNoMMActivity.this);
			// If detectMobile_sp returns false, the tap does nothing further and shows no message.
			boolean isExist = mspHelper.detectMobile_sp();
			if(isExist){
				String mount = money_input.getText().toString().trim();
				// The checks run in order: not empty, accepted by checkMoney, then at least 5
				// yuan.
				if(!mount.equals("")){
					boolean isRight = Util.checkMoney(mount);
					if(isRight){
						float temp = Float.parseFloat(mount);
						if(temp >= 5){
							// The amount is rounded to whole fen. For example, 12.3 becomes 1230,
							// so mount_fen is "1230" and mount_yuan is "12.3".
							int fen = Math.round(temp * 100);
							mount_yuan = String.valueOf(fen/100f);
							mount_fen = String.valueOf(fen);
							RechargeManager.getInstance().registerHandler(rechargeHandle);
							RechargeManager.getInstance().getOrder(fen, 1);
						}else{
							ToastUtil.showShotToast(R.string.account_money_less);
						}
					}else{
						ToastUtil.showShotToast(R.string.account_money_error);
					}
				}else{
					ToastUtil.showShotToast(R.string.account_money_empty);
				}
			}
		}
	};

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The bundle goes to SavePower; a rebuilt instance finishes in onCreate.
		SavePower.getInstance().SaveActivity(outState, true);
	}
}
