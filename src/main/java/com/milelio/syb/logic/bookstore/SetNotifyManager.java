/*
 * Sends a notification-setting status to the server. setStatus rebuilds and shows a
 * non-cancellable dialog and sends a SetNotifyRequest to the registered handler. getResult then
 * reports whether the reply passed, and closeProgressDialog hides the dialog.
 */
package com.milelio.syb.logic.bookstore;

import android.os.Handler;

import com.milelio.syb.R;
import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.service.requestImp.more.SetNotifyRequest;
import com.milelio.syb.util.ProgressDialogUtil;
import com.milelio.syb.util.json.JSONException;
import com.milelio.syb.util.json.JSONObject;

public class SetNotifyManager {
	private ProgressDialogUtil pd;
	private static SetNotifyManager instance = null;
	private Handler handler = null;

	/**
	 * Building the dialog here lets showProgress work right after getInstance, but it needs
	 * LogicFace.currentActivity to be set at that point.
	 */
	private SetNotifyManager() {
		initProgressDialogNoCancel();
	}

	public static SetNotifyManager getInstance() {
		if (instance == null) {
			instance = new SetNotifyManager();
		}
		return instance;
	}

	public void registerHandler(Handler handler) {
		this.handler = handler;
	}
	
	/**
	 * Returns true only when result is "1000" and a data key exists; the content of data is never
	 * read or decrypted. A missing result or any exception gives false.
	 */
	public boolean getResult(Object object) {
		JSONObject json = (JSONObject)object;
		if (json.has("result")) {
			try {
				String result = json.getString("result").trim();
				if (result.equals("1000")) {
					if (json.has("data")) {
						return true;
					}
				} 
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} 
		return false;
	}
	
	public void setStatus(String status){
		initProgressDialogNoCancel();
		pd.showProgress();
		SetNotifyRequest request = new SetNotifyRequest();
		request.setHandler(handler);
		request.getJSONResponse(status);
	}
	
	public void initProgressDialogNoCancel(){
		pd = null;
		pd = new ProgressDialogUtil(LogicFace.currentActivity, "", LogicFace.currentActivity
				.getResources().getText(R.string.processing).toString(), false,false,null);
	}
	
	public void closeProgressDialog(){
		if(pd!=null){
			pd.closeProgress();
		}
	}
	
	public void showProgress(){
		if(pd!=null){
			pd.showProgress();
		}
	}
}
