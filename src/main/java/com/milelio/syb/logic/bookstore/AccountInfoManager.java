/*
 * Fetches a user's account profile and copies its fields into the shared FusionCode.user. getInfo
 * shows a cancellable progress dialog and sends an AccountInfoRequest for the given userid, and
 * the reply goes to the registered Handler. doInfo decrypts that reply and overwrites each user
 * field whose key is present. It returns nothing, so results can only be read from
 * FusionCode.user.
 */
package com.milelio.syb.logic.bookstore;

import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;

import com.milelio.syb.R;
import com.milelio.syb.logic.FusionCode;
import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.service.http.HttpObservable;
import com.milelio.syb.service.requestImp.more.AccountInfoRequest;
import com.milelio.syb.util.DES;
import com.milelio.syb.util.MyEncode;
import com.milelio.syb.util.ProgressDialogUtil;
import com.milelio.syb.util.Util;
import com.milelio.syb.util.json.JSONException;
import com.milelio.syb.util.json.JSONObject;

public class AccountInfoManager {
	private ProgressDialogUtil pd;
	private static AccountInfoManager instance = null;
	private Handler handler = null;

	private AccountInfoManager() {
	}

	public static AccountInfoManager getInstance() {

		if (instance == null) {
			instance = new AccountInfoManager();
		}
		return instance;
	}

	public void registerHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Acts only when result is "1000" and data is present. Keys that are missing keep the user's
	 * earlier values. An exception stops the copying at that key, and fields already written stay
	 * written.
	 */
	public void doInfo(Object object) {
		JSONObject json = (JSONObject) object;
		if (json.has("result")) {
			try {
				if (json.getString("result").trim().equals("1000")) {
					if (json.has("data")) {
						String data = json.getString("data");
						data = Util.getServiceInternal(DES.decryptDES(data, MyEncode.a1()));
						JSONObject content = new JSONObject(data);
						Log.i("XY", "doInfo--");
						if (content != null) {
							if (content.has("birthmonth")) {
								// Stored as the parsed number plus one, as text: "0" becomes "1"
								// and "11" becomes "12". Because this key is handled first, a
								// non-numeric value throws and none of the other fields are
								// updated.
								int mon = Integer.parseInt(content.getString("birthmonth"));
								FusionCode.user.birthmonth=mon+1+"";
							}
							if (content.has("nickname")) {
								FusionCode.user.nickname=content.getString("nickname");
							}
							if (content.has("mobile")) {
								FusionCode.user.mobile=content.getString("mobile");
							}
							if (content.has("email")) {
								FusionCode.user.email=content.getString("email");
							}
							if (content.has("birthyear")) {
								FusionCode.user.birthyear=content.getString("birthyear");
							}
							if (content.has("birthday")) {
								FusionCode.user.birthday=content.getString("birthday");
							}
							if (content.has("sex")) {
								FusionCode.user.sex=content.getString("sex");
							}
							if (content.has("authorization")) {
								FusionCode.user.authorization=content.getString("authorization");
							}
							if (content.has("auth_code")) {
								FusionCode.user.auth_code=content.getString("auth_code");
							}
							if (content.has("bind_date")) {
								// Read with getInt, unlike the string fields above. A non-integer
								// value therefore stops the copying here.
								FusionCode.user.bind_date=content.getInt("bind_date");
							}
							if (content.has("expire_date ")) {
								FusionCode.user.expire_date=content.getInt("expire_date ");
							}
						}
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	public void getInfo(String userid) {
		// The dialog is rebuilt for the current activity and shown before the request is sent.
		initProgressDialogCancel();
		pd.showProgress();
		AccountInfoRequest request = new AccountInfoRequest();
		request.setHandler(handler);
		request.getJSONResponse(userid);
	}

	DialogInterface.OnCancelListener cancle_listener = new DialogInterface.OnCancelListener() {
		// Cancelling sends 3 to HttpObservable and finishes the current activity.
		public void onCancel(DialogInterface dialog) {
			HttpObservable.getInstance().noyifyHttp(3);
			LogicFace.currentActivity.finish();
		}
	};

	private void initProgressDialogCancel() {
		pd = null;
		pd = new ProgressDialogUtil(LogicFace.currentActivity, "", LogicFace.currentActivity
				.getResources().getText(R.string.processing).toString(), true,
				false, cancle_listener);

	}

	/**
	 * Safe to call before getInfo; it does nothing until a dialog exists.
	 */
	public void closeProgressDialog() {
		if (null != pd) {
			pd.closeProgress();
		}

	}

	public void showProgress() {
		if (null != pd) {
			pd.showProgress();
		}
	}
}
