/*
 * Runs the login flow. login shows a non-cancellable progress dialog and sends a LoginRequest,
 * whose reply goes to the registered handler; doLogin then interprets the JSON reply. On success
 * the reply is DES-decrypted, converted and parsed into a User, which is stored in FusionCode with
 * its id in FusionCode.use_id. Most failure codes clear the login state, close the dialog and may
 * show a toast. registerHandler has to be called before login, otherwise the request is given a
 * null handler.
 */
package com.milelio.syb.logic.bookstore;

import android.os.Handler;

import com.milelio.syb.R;
import com.milelio.syb.logic.FusionCode;
import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.logic.model.store.User;
import com.milelio.syb.logic.user.UserInfo;
import com.milelio.syb.service.requestImp.LoginRequest;
import com.milelio.syb.util.DES;
import com.milelio.syb.util.MyEncode;
import com.milelio.syb.util.ProgressDialogUtil;
import com.milelio.syb.util.ToastUtil;
import com.milelio.syb.util.Util;
import com.milelio.syb.util.json.JSONException;
import com.milelio.syb.util.json.JSONObject;

public class LoginManager {
	/**
	 * Created on the first getInstance call and reused after that; the constructor is private.
	 */
	private static LoginManager instance;
	private Handler handler = null;
	private ProgressDialogUtil pd;
	
	
	public static LoginManager getInstance(){
		if(instance == null){
			instance = new LoginManager();
		}	
		return instance;
	}
	public 	void registerHandler(Handler handler){
		this.handler = handler;
	}
	
	private LoginManager(){}

	/**
	 * Reads the "result" code. "1000" builds a User. "2620", "2621" and "2624" clear the login
	 * state, close the dialog, show a toast and return null. "2644" returns an empty User. Any
	 * other code clears the state and closes the dialog. A missing result key, or any exception,
	 * returns null.
	 */
	public User doLogin(Object object){
		JSONObject json = (JSONObject) object;
		if (json.has("result")) {
			try {
				String code = json.getString("result").trim();
				if (code.equals("1000")) {
					if (json.has("data")) {
						String data =json.getString("data");
						// The data field is DES-decrypted with the key from MyEncode.a1 and then
						// passed through Util.getServiceInternal before it is parsed as JSON.
						data = DES.decryptDES(data, MyEncode.a1());
						data = Util.getServiceInternal(data);
						JSONObject content = new JSONObject(data);
						if(content!=null){
							User user = new User();
							if (content.has("user_id")) {
								String id = content.getString("user_id").trim();
								FusionCode.use_id = id;
								user.user_id = FusionCode.use_id;
							}
							if (content.has("birthmonth")) {
								// birthmonth is stored one higher than received: "0" becomes "1"
								// and "11" becomes "12".
								int mon = Integer.parseInt(content.getString("birthmonth"));
								user.birthmonth = mon+1+"";
							}
							if (content.has("nickname")) {
								user.nickname = content.getString("nickname");
							}
							if (content.has("mobile")) {
								user.mobile = content.getString("mobile");
							}
							if (content.has("email")) {
								user.email = content.getString("email");
							}
							if (content.has("birthyear")) {
								user.birthyear = content.getString("birthyear");
							}
							if (content.has("birthday")) {
								user.birthday = content.getString("birthday");
							}
							if (content.has("sex")) {
								user.sex = content.getString("sex");
							}
							if (content.has("authorization")) {
								user.authorization = content.getString("authorization");
							}
							if (content.has("auth_code")) {
								user.auth_code = content.getString("auth_code");
							}
							if (content.has("bind_date")) {
								user.bind_date = content.getInt("bind_date");
							}
							if (content.has("expire_date ")) {
								user.expire_date = content.getInt("expire_date ");
							}
							FusionCode.user = user;
							return user;
						}							
					}				
				}
				else if(code.equals("2620")){
					LogicFace.user_info = null;
					FusionCode.hasLogin = false;
					closeProgressDialog();
					ToastUtil.showShotToast(R.string.user_no_exit);
					return null;
				}
				else if(code.equals("2621")){
					LogicFace.user_info = null;
					FusionCode.hasLogin = false;
					closeProgressDialog();
					ToastUtil.showShotToast(R.string.login_pwd_error);
					return null;
				}else if(code.equals("2644")){
					// Returns a User with no fields set, and leaves the dialog and the login flags
					// unchanged.
					return new User();
				} else if(code.equals("2624")){
					closeProgressDialog();
					LogicFace.user_info = null;
					FusionCode.hasLogin = false;
					ToastUtil.showShotToast(R.string.account_device_error);
					return null;
				}else{
					LogicFace.user_info = null;
					FusionCode.hasLogin = false;
					closeProgressDialog();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	
	/**
	 * The dialog is created and shown before the request is sent. Closing it on failure is left to
	 * doLogin.
	 */
	public void login(String name,String pwd){
		initProgressDialogNoCancel();
		pd.showProgress();
		LoginRequest request = new LoginRequest();
		request.setHandler(handler);
		request.getJSONResponse(name, pwd);
	}
	
	public void login(UserInfo info){
		initProgressDialogNoCancel();
		pd.showProgress();
		LoginRequest request = new LoginRequest();
		request.setHandler(handler);
		request.getJSONResponse(info);
	}
	
	/**
	 * Replaces any earlier dialog object without closing it, using the current activity's
	 * "processing" text. This needs LogicFace.currentActivity to be set.
	 */
	public void initProgressDialogNoCancel() {
		pd = null;
		pd = new ProgressDialogUtil(LogicFace.currentActivity, "",
				LogicFace.currentActivity.getResources().getText(R.string.processing).toString(),false,false,null);
	}

	public void closeProgressDialog() {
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
