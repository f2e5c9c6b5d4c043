/*
 * Shows the account balance and red-packet total and opens one of four recharge screens when its
 * entry is tapped. onCreate passes the handler to MoneyManager, and onResume asks MoneyManager for
 * the balance. The handler then either fills the two text views or shows a failure or timeout
 * toast, and it clears the pending-request flag. An instance that the system rebuilds from saved
 * state finishes at once instead of setting up, and onSaveInstanceState hands the bundle to
 * SavePower.
 */
package com.milelio.syb.ui.activity.account;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milelio.syb.R;
import com.milelio.syb.logic.FusionCode;
import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.logic.SavePower;
import com.milelio.syb.logic.bookstore.MoneyManager;
import com.milelio.syb.util.ToastUtil;
import com.milelio.syb.util.Util;

public class AccountMoneyActivity extends Activity implements View.OnClickListener {
	
	TextView money;
	TextView hongbao;
	
	private RelativeLayout alipay;
	private RelativeLayout phonecard;
	private RelativeLayout smspay;
	private RelativeLayout unionPay;
	/**
	 * True while a balance request is pending. onResume sets it and the handler clears it, so
	 * resuming the screen again before the reply arrives sends no second request.
	 */
	private boolean isMsgSend;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_money);
		// A non-null bundle means the system is rebuilding the activity, so it finishes without
		// binding views or registering the handler.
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
		// While this screen is in front, both static fields point at it; the timeout branch checks
		// activityForToastShow before it shows a toast.
		LogicFace.activityForToastShow = this;
		LogicFace.currentActivity = this;
		Util.hidekeyboard(getParent());
		if(!isMsgSend){
			isMsgSend = true;
			MoneyManager.getInstance().getMoney();
		}
	}
	
	private Handler handle = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// For code 300, doMoney turns msg.obj into a string array for initData, or returns
			// null, which leads to the failure toast.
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
				// The toast is skipped if another activity has since taken activityForToastShow.
				if(LogicFace.activityForToastShow instanceof AccountMoneyActivity)
					ToastUtil.showShotToast(R.string.connect_timeout);
				break;
			}
			// Cleared for every message code, including codes that no case handles, so the next
			// onResume asks again.
			isMsgSend = false;
		}
	};
	
	private void initView(){
		money = (TextView)findViewById(R.id.money);
		hongbao = (TextView)findViewById(R.id.hongbao);
		
		alipay = (RelativeLayout) findViewById(R.id.alipay_lay);
		phonecard = (RelativeLayout) findViewById(R.id.phonecard_lay);
		smspay = (RelativeLayout) findViewById(R.id.sms_lay);
		unionPay = (RelativeLayout) findViewById(R.id.unionpay_lay);
		alipay.setOnClickListener(this);
		phonecard.setOnClickListener(this);
		smspay.setOnClickListener(this);
		unionPay.setOnClickListener(this);
	}
	
	/**
	 * Index 0 is shown as the balance and index 1 as the red-packet total, each with MONEY_UNIT
	 * appended, so the array needs at least two entries.
	 */
	private void initData(String[] data){
		money.setText(data[0] + FusionCode.MONEY_UNIT);
		hongbao.setText(data[1] + FusionCode.MONEY_UNIT);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.alipay_lay:
			LogicFace.getInstance().startActivity(this,
					AlipayChargeActivity.class, null, null);
			break;
		case R.id.unionpay_lay:
			LogicFace.getInstance().startActivity(this,
					UnionPayActivity.class, null, null);
			break;
		case R.id.phonecard_lay:
			LogicFace.getInstance().startActivity(this,
					PhoneCardChargeActivity.class, null, null);
			break;
		case R.id.sms_lay:
			LogicFace.getInstance().startActivity(this,
					SMSChargeActivity.class, null, null);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		SavePower.getInstance().SaveActivity(outState, true);
	}
}
