/*
 * Runs the OA login round trip as a lazily created singleton. A screen calls registerHandler and
 * then sendMessage, which shows a cancelable progress dialog and fires a doybcloginRequest that
 * reports to that handler. The reply is then handed to doLogin, which checks the result code,
 * decrypts and parses the data field into a User, and publishes it through FusionCode. On the
 * error codes it clears the global login state, closes the dialog and shows a toast. The dialog,
 * the handler and the global login fields are shared across these steps.
 */
package com.milelio.syb.logic.oa;

import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;

import com.milelio.syb.R;
import com.milelio.syb.logic.FusionCode;
import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.logic.model.store.Oa;
import com.milelio.syb.logic.model.store.User;
import com.milelio.syb.service.http.HttpObservable;
import com.milelio.syb.service.requestImp.doybcloginRequest;
import com.milelio.syb.util.DES;
import com.milelio.syb.util.MyEncode;
import com.milelio.syb.util.ProgressDialogUtil;
import com.milelio.syb.util.ToastUtil;
import com.milelio.syb.util.Util;
import com.milelio.syb.util.json.JSONException;
import com.milelio.syb.util.json.JSONObject;

public class OaLoginManager {
	/**
	 * Handed to each new request; sendMessage passes whatever is set, which is null if
	 * registerHandler was never called.
	 */
	private Handler handler = null;
	/**
	 * Replaced with a fresh dialog on every sendMessage, so closeProgressDialog and showProgress
	 * act only on the latest one.
	 */
	private ProgressDialogUtil pd;
	
	private static OaLoginManager instance;
	
	private OaLoginManager(){
		
	}
	
	/**
	 * Creates the instance on the first call and returns that same instance afterwards.
	 */
	public static OaLoginManager getInstance(){
		if(instance == null){
			instance = new OaLoginManager();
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
	 * @param oa
	 */
	public void sendMessage(Oa oa) {
		// The dialog must exist before showProgress is called, so it is rebuilt first from the
		// current activity.
		initProgressDialogCancel();
		pd.showProgress();
		doybcloginRequest request = new doybcloginRequest();
		request.setHandler(handler);
		request.getJSONResponse(oa);
	}

	/**
	 * Expects a JSONObject; any other type fails the cast, which sits outside the try. Returns a
	 * filled User on code 1000, an empty User on 2644, and null otherwise, including when the
	 * reply has no result key, has code 1000 without data, or fails to parse.
	 */
	public User doLogin(Object object) {
		JSONObject content = (JSONObject) object;		
		if (content.has("result")) {
			try{
				String resultCode = content.getString("result").trim();//响应代码
				if(resultCode.equals("1000")){
					if (content.has("data")) {
						String data = content.getString("data");
						// The data is DES-decrypted with the key from MyEncode.a1 and passed
						// through Util.getServiceInternal before JSON parsing. Any exception here
						// is caught below, so the method returns null.
						String dd=Util.getServiceInternal(DES.decryptDES(data, MyEncode.a1()));
						JSONObject content1 = new JSONObject(dd);
						if (content1 != null) {
							User user = new User();
							if (content1.has("user_id")) {
								String user_id = content1.getString("user_id").trim();
								// Stores the id globally first, then copies it into the user.
								FusionCode.use_id = user_id;
								user.user_id = FusionCode.use_id;
								Log.e("user\t+", user.user_id);
							}

							if (content1.has("birthmonth")) {
								// A server value of 11 becomes "12". A non-numeric value throws
								// NumberFormatException, which the generic catch handles, so the
								// whole login returns null.
								int month = Integer.parseInt(content1.getString("birthmonth")) + 1;
								user.birthmonth = month + "";

							}

							if (content1.has("nickname")) {
								user.nickname = content1.getString("nickname");
							}

							if (content1.has("mobile")) {
								user.mobile = content1.getString("mobile");
							}

							if (content1.has("email")) {
								user.email = content1.getString("email");
							}

							if (content1.has("birthyear")) {
								user.birthyear = content1.getString("birthyear");
							}

							if (content1.has("birthday")) {
								user.birthday = content1.getString("birthday");
							}

							if (content1.has("sex")) {
								user.sex = content1.getString("sex");
							}

							if (content1.has("authorization")) {
								// Read as an int and stored as its decimal text.
								user.authorization = content1.getInt("authorization")+"";
							}

							if (content1.has("auth_code")) {
								user.auth_code = content1.getString("auth_code");
							}

							if (content1.has("auth_bind_date")) {
								user.bind_date = content1.getInt("auth_bind_date");
							}

							if (content1.has("auth_expire_date")) {
								user.expire_date = content1.getInt("auth_expire_date");
							}
							
							// Publishes the user globally only after every present field has been
							// read without error.
							FusionCode.user = user;
							return user;
						}					
					}
				}else if(resultCode.equals("2620")){
					// Code 2620 clears the stored user, marks the session logged out, closes the
					// dialog and shows the user_no_exit toast.
					LogicFace.user_info = null;
					FusionCode.hasLogin = false;
					closeProgressDialog();
					ToastUtil.showShotToast(R.string.user_no_exit);
				}else if(resultCode.equals("2621")){
					// Code 2621 does the same cleanup but shows the login_pwd_error toast.
					LogicFace.user_info = null;
					FusionCode.hasLogin = false;
					closeProgressDialog();
					ToastUtil.showShotToast(R.string.login_pwd_error);
				}else if(resultCode.equals("2644")){
					// Code 2644 returns an empty User without touching the dialog or the login
					// state, so the caller can tell it apart from null.
					return new User();
				}else if(resultCode.equals("2624")){
					// Code 2624 does the same cleanup but shows the account_device_error toast.
					closeProgressDialog();
					LogicFace.user_info = null;
					FusionCode.hasLogin = false;
					ToastUtil.showShotToast(R.string.account_device_error);
				}
				else{
					// Any other code clears the login state and closes the dialog without a toast,
					// and the method then returns null.
					LogicFace.user_info = null;
					FusionCode.hasLogin = false;
					closeProgressDialog();
				}
				}catch(JSONException e){
					Log.e("user\t+", "============");
						e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
		}
		return null;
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
