/*
 * Sends a user's authorization code and copies the returned grant into the shared FusionCode.user.
 * sendAuthRequest builds a progress dialog with no cancel listener, sends an AuthRequest to the
 * handler set by setAuthHandler, and then shows the dialog. doAuthData parses the reply, updates
 * the user and returns whether the grant was applied. Result codes 3000 to 3003 each raise a
 * confirmation dialog instead. closeProgressDialog also drops the dialog, so it must be rebuilt by
 * the next send.
 */
package com.milelio.syb.logic.bookstore;

import android.os.Handler;

import com.milelio.syb.R;
import com.milelio.syb.logic.FusionCode;
import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.service.requestImp.AuthRequest;
import com.milelio.syb.util.DES;
import com.milelio.syb.util.DialogUtil;
import com.milelio.syb.util.MyEncode;
import com.milelio.syb.util.ProgressDialogUtil;
import com.milelio.syb.util.Util;
import com.milelio.syb.util.json.JSONException;
import com.milelio.syb.util.json.JSONObject;

public class AuthUserManager {
	private Handler authHandler;
	private ProgressDialogUtil pd;
	private static AuthUserManager instance = null;

	private AuthUserManager() {
	}

	public void setAuthHandler(Handler h) {
		authHandler = h;
	}

	/**
	 * Synchronized, so concurrent first calls still create only one instance.
	 */
	public synchronized static AuthUserManager getInstance() {
		if (instance == null) {
			instance = new AuthUserManager();
		}
		return instance;
	}

	/**
	 * setAuthHandler should be called first; otherwise the request is given a null handler.
	 */
	public void sendAuthRequest(String userid, String code) {
		initProgressDialogNoCancel();
		AuthRequest request = new AuthRequest();
		request.setHandler(authHandler);
		request.getJSONResponse(userid, code);
		// The dialog is shown after the request is sent, not before.
		showProgress();
	}

	/**
	 * Returns false for any code other than "1000", for "1000" with no data, and on an exception.
	 * Fields copied before an exception stay changed.
	 */
	public boolean doAuthData(Object object) {
		JSONObject json = (JSONObject) object;
		boolean tempAuthCodeItem = false;
		if (json.has("result")) {
			try {
				String code = json.getString("result").trim();
				if (code.equals("1000")) {
					if (json.has("data")) {
						String data = json.getString("data");
						data = Util.getServiceInternal(DES.decryptDES(data, MyEncode.a1()));
						JSONObject content = new JSONObject(data);
						if (content != null) {
							/**
							 * authorization auth_code bind_date expire_date
							 */
							if (content.has("auth_code")) {
								FusionCode.user.auth_code=content
										.getString("auth_code");
							}
							if (content.has("authorization")) {
								FusionCode.user.authorization=content
										.getString("authorization");
							}
							if (content.has("bind_date")) {
								FusionCode.user.bind_date=content
										.getInt("bind_date");
							}
							if (content.has("expire_date ")) {
								FusionCode.user.expire_date=content
										.getInt("expire_date ");
							}
							// Set even when none of the four keys is present, so an empty content
							// object still returns true.
							tempAuthCodeItem = true;
						}
					}

				} else if (code.equals("3000")) {// 已经授权用户
					DialogUtil.confirmDialogDismiss(LogicFace.currentActivity, R.string.AUTHRIZAITONED_USER_CODE);
				} else if (code.equals("3001")) {// authorization code不存在
					DialogUtil.confirmDialogDismiss(LogicFace.currentActivity, R.string.AUTH_NO_EXIST_CODE);
				} else if (code.equals("3002")) {// authorization code失效
					DialogUtil.confirmDialogDismiss(LogicFace.currentActivity, R.string.AUTH_DUE_CODE);
				} else if (code.equals("3003")) {// authorization code已被使用
					DialogUtil.confirmDialogDismiss(LogicFace.currentActivity, R.string.AUTH_USERED_CODE);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return tempAuthCodeItem;

	}

	private void initProgressDialogNoCancel() {
		pd = null;
		// Passes null as the listener, so unlike the other managers nothing reacts to a cancel.
		pd = new ProgressDialogUtil(LogicFace.currentActivity, "",
				LogicFace.currentActivity.getResources().getText(R.string.processing).toString(), false,
				false, null);
	}

	public void closeProgressDialog() {
		if (null != pd) {
			pd.closeProgress();
			// Clearing the reference makes showProgress do nothing until the next sendAuthRequest.
			pd = null;
		}
	}

	private void showProgress() {
		if (null != pd) {
			pd.showProgress();
		}
	}

}
