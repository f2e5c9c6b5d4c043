/*
 * Sends edited account details to the server and reports the outcome with toasts. changeInfo shows
 * a cancelable progress dialog and sends a ChangeAccountInfoRequest whose reply reaches the
 * handler from registerHandler; the handler side then passes it to doChange. Cancelling the dialog
 * passes 3 to HttpObservable.noyifyHttp and finishes the current activity.
 */
package com.milelio.syb.logic.bookstore;

import android.content.DialogInterface;
import android.os.Handler;

import com.milelio.syb.R;
import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.logic.model.store.User;
import com.milelio.syb.service.http.HttpObservable;
import com.milelio.syb.service.requestImp.more.ChangeAccountInfoRequest;
import com.milelio.syb.util.DES;
import com.milelio.syb.util.MyEncode;
import com.milelio.syb.util.ProgressDialogUtil;
import com.milelio.syb.util.ToastUtil;
import com.milelio.syb.util.Util;
import com.milelio.syb.util.json.JSONException;
import com.milelio.syb.util.json.JSONObject;

public class ChangeInfoManager {
	private static ChangeInfoManager instance;
	private Handler handler = null;

	private ProgressDialogUtil pd;

	private ChangeInfoManager() {
	}

	public static ChangeInfoManager getInstance() {
		if (instance == null) {
			instance = new ChangeInfoManager();
		}
		return instance;
	}

	public void registerHandler(Handler handel) {
		this.handler = handel;
	}
	
	/**
	 * The result is trimmed and compared directly rather than through checkStatus. "1000" with a
	 * data field shows the success toast, and "1000" without data shows nothing. "2680" and "2682"
	 * each show their own error toast, and other codes stay silent. Decryption runs before the
	 * success toast, so if it throws, the exception is caught and no toast appears.
	 */
	public void doChange(Object object){
		JSONObject responseJson = (JSONObject) object;
		try {
			if (responseJson.has("result")) {
				String str = responseJson.getString("result").trim();
				if (str.equals("1000")) {
					if (responseJson.has("data")){
						String data = responseJson.getString("data");
						data = Util.getServiceInternal(DES.decryptDES(data, MyEncode
								.a1()));
						ToastUtil.showShotToast(R.string.account_change_success);
					}
				} else if (str.equals("2680")) {
					ToastUtil.showShotToast(R.string.account_change_error);
				} else if (str.equals("2682")) {
					ToastUtil.showShotToast(R.string.account_error);
				}
			}
		} catch (JSONException ex) {
			ex.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}


	public void changeInfo(User user) {
		initProgressDialogCancel();
		pd.showProgress();
		ChangeAccountInfoRequest request = new ChangeAccountInfoRequest();
		request.setHandler(handler);
		request.getJSONResponse(user);

	}

	/**
	 * Replaces pd with a new dialog on the current activity, so closeProgressDialog reaches only
	 * the latest one.
	 */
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
	
}
