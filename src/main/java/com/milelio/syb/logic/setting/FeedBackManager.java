/*
 * Singleton for sending feedback. Register a handler first; sendMessage then shows a
 * non-cancellable progress dialog over the current activity and sends the request, whose reply
 * goes to that handler. The caller can pass the reply to doFeedBack and close the dialog with
 * closeProgressDialog.
 */
package com.milelio.syb.logic.setting;

import android.os.Handler;

import com.milelio.syb.R;
import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.service.requestImp.FeedBackRequest;
import com.milelio.syb.util.ProgressDialogUtil;
import com.milelio.syb.util.json.JSONException;
import com.milelio.syb.util.json.JSONObject;

/**
 * 意见反馈管理类
 */
public class FeedBackManager {
	private ProgressDialogUtil pd;
	private static FeedBackManager instance = null;
	private Handler handler = null;

	private FeedBackManager() {
	}

	public static FeedBackManager getInstance() {
		if (instance == null) {
			instance = new FeedBackManager();
		}
		return instance;
	}

	public void registerHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * 发送反馈，回复交给注册的句柄
	 */
	public void sendMessage(String title, String content) {
		initProgressDialogNoCancel();
		pd.showProgress();
		FeedBackRequest request = new FeedBackRequest();
		// If registerHandler was never called, the handler passed here is null.
		request.setHandler(handler);
		request.getJSONResponse(title, content);
	}

	/**
	 * 服务器返回 1000 即反馈成功
	 */
	public boolean doFeedBack(Object object) {
		// The reply must be a JSONObject; any other type throws ClassCastException.
		JSONObject json = (JSONObject) object;
		if (json.has("result")) {
			try {
				// trim means a result of " 1000 " still counts as success.
				return json.getString("result").trim().equals("1000");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * LogicFace.currentActivity must be non-null here, because its resources supply the dialog
	 * text.
	 */
	public void initProgressDialogNoCancel() {
		pd = null;
		pd = new ProgressDialogUtil(LogicFace.currentActivity, "", LogicFace.currentActivity
				.getResources().getText(R.string.processing).toString(), false, false, null);
	}

	public void closeProgressDialog() {
		if (pd != null) {
			pd.closeProgress();
		}
	}
}
