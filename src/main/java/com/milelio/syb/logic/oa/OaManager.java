/*
 * Fetches an OA user profile as a lazily created singleton. A screen calls registerHandler and
 * then sendMessage with a token, which shows a cancelable progress dialog and fires an
 * OaUserinfoRequest that reports to that handler. The reply text is then parsed by doOa into an
 * Oa. The dialog and the handler are shared between these calls, and closeProgressDialog ends the
 * wait.
 */
package com.milelio.syb.logic.oa;

import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;

import com.milelio.syb.R;
import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.logic.model.store.Oa;
import com.milelio.syb.service.http.HttpObservable;
import com.milelio.syb.service.requestImp.OaUserinfoRequest;
import com.milelio.syb.util.ProgressDialogUtil;
import com.milelio.syb.util.json.JSONException;
import com.milelio.syb.util.json.JSONObject;

public class OaManager {
	private Handler handler = null;
	private ProgressDialogUtil pd;
	
	private static OaManager instance;
	
	private OaManager(){
		
	}
	
	/**
	 * Creates the instance on the first call and returns that same instance afterwards.
	 */
	public static OaManager getInstance(){
		if(instance == null){
			instance = new OaManager();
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
	 * @param token
	 * @param canCanel
	 */
	public void sendMessage(String token,boolean canCanel) {
		// Rebuilds the dialog from the current activity before showing it.
		initProgressDialogCancel();
		pd.showProgress();
		OaUserinfoRequest request = new OaUserinfoRequest();
		request.setHandler(handler);
		// The token must be set through createData before getJSONResponse sends the request.
		request.createData(token);
		request.getJSONResponse();
	}
	/**
	 * Malformed text throws JSONException from the constructor. Otherwise a non-null Oa is always
	 * returned: absent keys stay null, and a failure while reading fields is caught, so the fields
	 * read before it stay set.
	 */
	public Oa doOa(String object) throws JSONException {
		JSONObject content = new JSONObject(object);
		Log.e("pause==================","--------------");
		Oa user = null;
		if (content != null) {
			user = new Oa();
			try {
				if (content.has("id")) {
					// Only id is trimmed; the other fields are stored as given.
					String cont = content.getString("id").trim();
					user.id = cont;
				}

				if (content.has("birthday")) {
					user.birthday = content.getString("birthday");
				}
				
				if (content.has("name")) {
					user.name = content.getString("name");
				}

				if (content.has("phone")) {
					user.phone = content.getString("phone");
				}

				if (content.has("email")) {
					user.email = content.getString("email");
				}

				if (content.has("sex")) {
					user.sex = content.getString("sex");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		return user;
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
		// LogicFace.currentActivity must be non-null here, or this throws NullPointerException.
		pd = null;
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
