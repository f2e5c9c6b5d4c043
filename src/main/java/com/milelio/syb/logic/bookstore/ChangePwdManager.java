/*
 * Validates and submits a password change, then stores the new credentials once the server agrees.
 * check validates the three entered strings separately, because changePwd itself does no
 * validation. changePwd shows a cancelable progress dialog and sends a ModifyPwdRequest to the
 * handler from registerHandler. The handler side hands the reply, along with name and new
 * password, to doModify. Cancelling the dialog passes 3 to HttpObservable.noyifyHttp and finishes
 * the current activity.
 */
package com.milelio.syb.logic.bookstore;

import android.content.DialogInterface;
import android.os.Handler;

import com.milelio.syb.R;
import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.logic.setting.SettingManager;
import com.milelio.syb.service.http.HttpObservable;
import com.milelio.syb.service.requestImp.more.ModifyPwdRequest;
import com.milelio.syb.util.DES;
import com.milelio.syb.util.MyEncode;
import com.milelio.syb.util.ProgressDialogUtil;
import com.milelio.syb.util.ToastUtil;
import com.milelio.syb.util.Util;
import com.milelio.syb.util.json.JSONException;
import com.milelio.syb.util.json.JSONObject;

public class ChangePwdManager {
	private static ChangePwdManager instance;
	private Handler handler = null;

	private ProgressDialogUtil pd;

	private ChangePwdManager() {
	}

	public static ChangePwdManager getInstance() {
		if (instance == null) {
			instance = new ChangePwdManager();
		}
		return instance;
	}

	public void registerHandler(Handler handel) {
		this.handler = handel;
	}
	
	/**
	 * On trimmed result "1000" with a data field, the data is decrypted, then
	 * SettingManager.updateInfo saves name and pwd, then the success toast shows. If decryption
	 * throws, neither of those happens. Result "2660" shows the failure toast, and other codes
	 * show nothing.
	 */
	public void doModify(Object object, String name, String pwd){
		JSONObject responseJson = (JSONObject) object;
		try {
			if (responseJson.has("result")) {
				String str = responseJson.getString("result").trim();
				if (str.equals("1000")) {
					if (responseJson.has("data")){
						String data = responseJson.getString("data");
						data = Util.getServiceInternal(DES.decryptDES(data, MyEncode
								.a1()));
						SettingManager.getInstance().updateInfo(name, pwd);
						ToastUtil.showShotToast(R.string.pwd_modify_success);
					}
					else if(str.equals("2660")){
						ToastUtil.showShotToast(R.string.pwd_modify_fail);
					}
				} else if (str.equals("2660")) {
					ToastUtil.showShotToast(R.string.pwd_modify_fail);
				} 
			}
		} catch (JSONException ex) {
			ex.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}


	public void changePwd(String old, String newPwd) {
		initProgressDialogCancel();
		pd.showProgress();
		ModifyPwdRequest request = new ModifyPwdRequest();
		request.setHandler(handler);
		request.getJSONResponse(old, newPwd);

	}

	private void initProgressDialogCancel() {
		pd = null;
		pd = new ProgressDialogUtil(LogicFace.currentActivity, "",
				LogicFace.currentActivity.getResources().getText(R.string.processing).toString()
						, true, false, cancle_listener);
	}

	public void closeProgressDialog() {
		if (pd != null) {
			pd.closeProgress();
		}
	}

	public void showProgress() {
		if (pd != null) {
			pd.showProgress();
		}
	}


	DialogInterface.OnCancelListener cancle_listener = new DialogInterface.OnCancelListener() {
		public void onCancel(DialogInterface arg0) {
			HttpObservable.getInstance().noyifyHttp(3);
			LogicFace.currentActivity.finish();
		}
	};

	/**
	 * The old and new passwords must each be 6 to 16 characters, inclusive. Length is checked
	 * before the confirmation match, so "abc" with a matching confirm shows pwd_error. Each
	 * failure shows one toast and returns false; only when both checks pass is true returned. A
	 * null argument throws.
	 */
	public boolean check(String oldp, String newp, String confirm){
		boolean isProcess = false;
		if (oldp.length() < 6 || oldp.length() > 16 || newp.length() < 6
				|| newp.length() > 16) {
			ToastUtil.showShotToast(R.string.pwd_error);
		} else if (!newp.equals(confirm)) {
			ToastUtil.showShotToast(R.string.pwd_un_equal);
		} else {
			isProcess = true;
		}
		return isProcess;
	}
}
