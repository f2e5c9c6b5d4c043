/*
 * Lets the user recharge by SMS. The button handler trims the phone number and amount and runs
 * check_phonesms, then a confirmation dialog built from a resource template registers
 * phonesms_handle with MobileSmsPayManager and calls recharge. The manager's reply arrives on
 * phonesms_handle, which shows a success or failure dialog or a timeout toast, then closes the
 * manager's progress dialog in every case. Every dialog is built on the static
 * LogicFace.currentActivity, which onResume points at this activity.
 */
package com.milelio.syb.ui.activity.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.milelio.syb.R;
import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.logic.SavePower;
import com.milelio.syb.util.ToastUtil;
import com.milelio.syb.util.smspay.MobileSmsPayManager;

public class SMSChargeActivity extends Activity{
	Button yd_sms_cz;
	EditText phone__input;
	EditText phone_money_input;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sms_cz);
		// A non-null bundle means the system is recreating the activity. It is closed instead of
		// rebuilt, so the views and click listener are wired only on a fresh start.
		if(savedInstanceState != null){
			finish();
		}else{
			initView();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Both static fields must point here before any dialog is shown or reply is handled. The
		// dialogs use currentActivity as their context, and the timeout toast appears only while
		// activityForToastShow is this class.
		LogicFace.currentActivity = this;
		LogicFace.activityForToastShow = this;
	}
	
	private void initView(){
		yd_sms_cz = (Button) findViewById(R.id.sms_cz);
		phone__input = (EditText) findViewById(R.id.phonenum_edit);
		phone_money_input = (EditText) findViewById(R.id.phonemoney_edit);
		yd_sms_cz.setOnClickListener(yd_sms_Listener);
	}
	
	private Handler phonesms_handle = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			 int what = msg.what;
	         Object object = msg.obj;
	         // what 300 carries a String result, and only the exact text "success" counts as
	         // success. Codes 500 and 520 share the timeout toast. Any other code does nothing but
	         // close the progress dialog.
	         switch(what){
	         case 300:
	        	 if(((String)object).equals("success")){
	        		 showSMSResultDialog(true);
	        	 }else{
	        		 showSMSResultDialog(false);
	        	 }
	        	 break;
	         case 500:
	         case 520:
	        	 // Skips the toast when the user has moved to another screen, because the static
	        	 // field then names a different activity.
	        	 if(LogicFace.activityForToastShow instanceof SMSChargeActivity){
		 				ToastUtil.showShotToast(R.string.connect_timeout);
		 		}
	        	 break;
	         }
	         MobileSmsPayManager.getInstance().closeProgressDialog();
		}
		
	};
	
	View.OnClickListener yd_sms_Listener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			String number = phone__input.getText().toString().trim();
			String money = phone_money_input.getText().toString().trim();
			if (check_phonesms(number,money)) {
				showPhoneSMSConfirmDialog(number, money);
			}
		}
		
	};
	
	private void showPhoneSMSConfirmDialog(final String number,final String money){
		// Markers are replaced longest first: "####" becomes the number, "###" the amount, then
		// "##" the user's name. Replacing "##" first would also match inside "####" and "###" and
		// break the longer markers.
		String temp = getResources().getString(R.string.phonesms_body).replace("####", number).replace("###", money);
		temp = temp.replace("##",LogicFace.user_info.name);
		AlertDialog.Builder ab = new AlertDialog.Builder(LogicFace.currentActivity).setTitle(R.string.phonesms_confirm).setMessage(temp).setPositiveButton(R.string.phonecard_commit, new DialogInterface.OnClickListener(){

					public void onClick(DialogInterface dialog, int which) {
						// The handler is registered before recharge is called, so the manager's
						// reply is delivered to this activity.
						MobileSmsPayManager.getInstance().registerHandler(phonesms_handle);
						MobileSmsPayManager.getInstance().recharge(number, money);
						dialog.dismiss();
					}
					
				}).setNegativeButton(R.string.account_cancle, new DialogInterface.OnClickListener(){

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
					
				});
		// A cancelled dialog sends nothing, the same as the negative button.
		ab.setCancelable(true);
		ab.create().show();
	}
	
	private void showSMSResultDialog(boolean status){
		if(status){
			AlertDialog.Builder ab = new AlertDialog.Builder(LogicFace.currentActivity).setTitle(R.string.order_result_success).setMessage(R.string.phonesms_result_body).setPositiveButton(R.string.account_commit, new DialogInterface.OnClickListener(){

				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
				
			});
			ab.setCancelable(true);
			ab.create().show();
		}else{
			AlertDialog.Builder ab = new AlertDialog.Builder(LogicFace.currentActivity).setTitle(R.string.order_result_fail).setMessage(R.string.phonesms_result_error_body).setPositiveButton(R.string.account_commit, new DialogInterface.OnClickListener(){

				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
				
			});
			ab.setCancelable(true);
			ab.create().show();
		}
	}
	
	private boolean check_phonesms(String num,String money){
		boolean temp = false;
		// Checks run in order and stop at the first failure, each with its own toast: an empty
		// field, a number shorter than 11 characters (for example "10086", length 5, is rejected),
		// then an amount below 5.
		if(num.equals("")||money.equals("")){
			ToastUtil.showShotToast(R.string.ydsms_commit_error);
			return temp;
		}
		if(num.length()<11){
			ToastUtil.showShotToast(R.string.account_tel_error);
			return temp;
		}
		if(Integer.parseInt(money)<5){
			ToastUtil.showShotToast(R.string.account_money_less);
			return temp;
		}
		temp = true;
		return temp;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pairs with the finish in onCreate, which runs whenever this saved state comes back.
		SavePower.getInstance().SaveActivity(outState, true);
	}
}
