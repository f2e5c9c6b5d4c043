/*
 * Registers a user account. regist shows a cancellable dialog and sends the name and password
 * through RegistRequest to the registered handler. doRegist then reads the reply, stores any
 * returned user_id in FusionCode.use_id and reports success as a boolean. Cancelling the dialog
 * finishes the current activity.
 */
package com.milelio.syb.logic.bookstore;

import android.content.DialogInterface;
import android.os.Handler;

import com.milelio.syb.R;
import com.milelio.syb.logic.FusionCode;
import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.service.http.HttpObservable;
import com.milelio.syb.service.requestImp.RegistRequest;
import com.milelio.syb.util.DES;
import com.milelio.syb.util.MyEncode;
import com.milelio.syb.util.ProgressDialogUtil;
import com.milelio.syb.util.ToastUtil;
import com.milelio.syb.util.Util;
import com.milelio.syb.util.json.JSONException;
import com.milelio.syb.util.json.JSONObject;

/**
 * <b>项目名称：</b>syb<br/>
 * <b>类名称：</b><br/>
 * <b>类描述：</b>注册管理类，用于接受服务端处理过的数据并传送相应的数据给handler转给view层，
 * 并处理其他逻辑<br/>
 * 
 */
public class RegistManager {
	private ProgressDialogUtil pd;
	private static RegistManager instance = null;
	private Handler handler = null;

	private RegistManager() {

	}

	public static RegistManager getInstance() {
		if (instance == null) {
			instance = new RegistManager();
		}
		return instance;
	}

	public void registerHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Returns true only when result is "1000" and data exists. That holds even if the decrypted
	 * content has no user_id, in which case FusionCode.use_id keeps its earlier value. Codes
	 * "2641" and "2644" show the user_exist toast before returning false. Every other outcome,
	 * including any exception, returns false with no message.
	 */
	public boolean doRegist(Object object) {
		JSONObject json = (JSONObject) object;
		try {
			if (json.has("result")) {
				String result = json.getString("result").trim();
				if (result.equals("1000")) {
					if (json.has("data")) {
						String data = json.getString("data");
						data = Util.getServiceInternal(DES
								.decryptDES(data, MyEncode.a1()));
						JSONObject content = new JSONObject(data);
						if (content.has("user_id")) {
							// The id is trimmed first, so surrounding whitespace in the reply does
							// not reach FusionCode.use_id.
							String temp_id = content.getString("user_id").trim();

							FusionCode.use_id = temp_id;
						}
						return true;
					} else {
						return false;
					}
				} else {
					if (result.equals("2641") || result.equals("2644")) {
						// 用户名已存在提示
						ToastUtil.showShotToast(R.string.user_exist);
						return false;
					} else {
						return false;
					}
				}
			} else {
				return false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public void regist(String name, String pwd) {
		initProgressDialogCancel();
		pd.showProgress();
		RegistRequest request = new RegistRequest();
		request.setHandler(handler);
		request.getJSONResponse(name, pwd);
	}

	/**
	 * Cancelling calls noyifyHttp(3) and then finishes LogicFace.currentActivity, so backing out
	 * of registration closes that screen.
	 */
	DialogInterface.OnCancelListener cancle_listener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			HttpObservable.getInstance().noyifyHttp(3);
			LogicFace.currentActivity.finish();
		}
	};

	/**
	 * A new dialog is built on each regist call so it attaches to the activity current at that
	 * time.
	 */
	private void initProgressDialogCancel() {
		pd = null;
		pd = new ProgressDialogUtil(LogicFace.currentActivity, "",
				LogicFace.currentActivity.getResources().getText(
						R.string.processing).toString(), true, false,
				cancle_listener);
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

}
