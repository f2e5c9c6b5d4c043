/*
 * Trades a code for an access token as a lazily created singleton. A screen calls registerHandler
 * and then sendMessage, which shows a cancelable progress dialog and fires a TokenRequest carrying
 * the code to that handler. The reply text is then passed to doToken to extract the token. The
 * dialog and the handler are shared between these calls.
 */
package com.milelio.syb.logic.oa;

import android.content.DialogInterface;
import android.os.Handler;

import com.milelio.syb.R;
import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.service.http.HttpObservable;
import com.milelio.syb.service.requestImp.TokenRequest;
import com.milelio.syb.util.ProgressDialogUtil;
import com.milelio.syb.util.json.JSONException;
import com.milelio.syb.util.json.JSONObject;

import java.io.IOException;

public class TokenManager {
	private Handler handler = null;
	private ProgressDialogUtil pd;
	
	private static TokenManager instance;
	
	private TokenManager(){
		
	}
	
	/**
	 * Creates the instance on the first call and returns that same instance afterwards.
	 */
	public static TokenManager getInstance(){
		if(instance == null){
			instance = new TokenManager();
		}
		return instance;
	}
	
	/**
	 * 注册界面操作handler
	 * 
	 * @param handler
	 */
	public void registerHandler(Handler handler) {
		this.handler = handler;
	}
	
	/**
	 * 向服务器请求OA登录信息
	 * 
	 * @param code
	 * @param needCancle
	 * @throws IOException 
	 */
	public void sendMessage(String code, boolean needCancle) throws IOException {
		initProgressDialogCancel();
		pd.showProgress();
		TokenRequest request = new TokenRequest();
		request.setHandler(handler);
		// The code must be set through createData before getJSONResponse sends the request.
		request.createData(code);
		request.getJSONResponse();
	}
	
	/**
	 * Returns the access_token value, or an empty string when that key is absent or reading it
	 * fails. Malformed JSON throws JSONException from the constructor.
	 */
	public String doToken(String object) throws JSONException {
		String token = "";
		JSONObject content = new JSONObject(object);		
			try {
			if(content.has("access_token"))
			token = content.getString("access_token");
			} catch (Exception e) {
				e.printStackTrace();
			}
		return token;
	}
	
	/**
	 * Cancelling the dialog sends 3 through HttpObservable.noyifyHttp and finishes the current
	 * activity.
	 */
	DialogInterface.OnCancelListener cancle_listener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			HttpObservable.getInstance().noyifyHttp(3);
			LogicFace.currentActivity.finish();
		}
	};
	
	private void initProgressDialogCancel(){
		pd = null;
		// LogicFace.currentActivity must be non-null here, or this throws NullPointerException.
		pd = new ProgressDialogUtil(LogicFace.currentActivity, "", LogicFace.currentActivity.getResources().getText(R.string.processing).toString(), true, false, cancle_listener);
	}
	
	/**
	 * Does nothing if no sendMessage has created a dialog yet.
	 */
	public void closeProgressDialog(){
		if(pd != null){
			pd.closeProgress();
		}
	}

	public void showProgress(){
		if(pd != null){
			pd.showProgress();
		}
	}

}
