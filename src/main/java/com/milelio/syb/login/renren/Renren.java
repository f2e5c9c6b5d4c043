/*
 * Process-wide singleton holding the Renren app key, the redirect address and the current access
 * token, and driving login and REST calls. authorize builds an implicit-grant authorize URL and
 * shows a RenrenDialog. The dialog's listener inspects each page start and, when the URL begins
 * with the redirect address, either stores the token and reports success or clears cookies and
 * reports the error. getUserInfo and uploadMessage post REST calls through RenrenRunner using the
 * held token. uploadMessage starts authorize instead when no token is held. loadStorage rebuilds
 * the token from a saved ShareToken.
 */
package com.milelio.syb.login.renren;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.webkit.CookieSyncManager;

import com.milelio.syb.logic.model.share.ShareToken;
import com.milelio.syb.logic.setting.SettingManager;
import com.milelio.syb.login.kaixin.exception.KaixinAuthError;
import com.milelio.syb.login.renren.listener.RenrenAuthListener;
import com.milelio.syb.login.renren.listener.RenrenDialogListener;

/**
 * 人人网开放平台的服务端服务类，该类封装了所需接口的授权和接口调用等相应的方法。
 * 与Android客户端服务有关的类：
 * {@link RenrenRunner} {@link RenrenDialog} {@link RenrenRunner.RequestListener} {@link Renren}
 */
public class Renren {
    /** 对应于oauth2.0协议的access_token=xxxx **/
    public static final String TOKEN = "access_token";

    /** token有效期 **/
    public static final String EXPIRES = "expires_in";

    /** 默认得回调页面 **/
    public static final String DEFAULT_REDIRECT_URI = "wbconnect://success";
	/** 操作所需access token **/
	private Token mAccessToken = null;

	/** 人人网API通信 **/
	public static String SERVER = "http://api.renren.com/restserver.do";

	/** 人人网的授权URL **/
	public static String URL_OAUTH2_ACCESS_AUTHORIZE = "https://graph.renren.com/oauth/authorize";

	/**
	 * Created lazily by getInstance; the synchronized method keeps two threads from each creating
	 * one.
	 */
	private static Renren mWeiboInstance = null;

	/** 应用的appKey **/
	private static String APP_KEY = "";

	/** 应用的appSecret **/
	private static String APP_SECRET = "";

	/** 授权的回调页 **/
	private String mRedirectUrl = DEFAULT_REDIRECT_URI;

	/** 授权过程失败或者发生错误 **/
    private static final String ACCESS_DENIED = "access_denied";

    /** 授权过程失败或者发生错误 **/
    private static final String LOGIN_DENIED = "login_denied";
    /**
	 * 获取Renren操作的单态实例
	 */
	public static synchronized Renren getInstance() {
		if (mWeiboInstance == null) {
			mWeiboInstance = new Renren();
		}
		return mWeiboInstance;
	}

	/**
	 * 私有的构造方法
	 */

	private Renren() {
	}

	/**
	 * 获取本次对话的AccessToken
	 */
	public Token getAccessToken() {
		return mAccessToken;
	}

	/**
	 * 初始化应用信息
	 * 
	 * @param consumer_key
	 *            应用的key
	 * @param consumer_secret
	 *            应用的secret
	 */
	public void setupConsumerConfig(String consumer_key,
			String consumer_secret) {
		// These are static fields, so the values are shared by every caller and used later by
		// authorize, getUserInfo and uploadMessage.
		APP_KEY = consumer_key;
		APP_SECRET = consumer_secret;
	}

	/**
	 * app key信息。必须通过初始化后才可以获得
	 * 
	 */
	public static String getAppKey() {
		return APP_KEY;
	}

	/**
	 * app secret信息
	 * 
	 */
	public static String getAppSecret() {
		return "YOUR_RENREN_APP_SECRET";
	}

	/**
	 * 获取REST API地址
	 */
	public static String getSERVER() {
		return SERVER;
	}

	/**
	 * 获取回调页面地址
	 * 
	 * @return url
	 */
	public String getRedirectUrl() {
		return mRedirectUrl;
	}

	/**
	 * 设置回调页面。必须和注册的页面一致。否则获取不了应用的Code
	 * 
	 * @param url
	 *            与注册的回调页面一致
	 */
	public void setRedirectUrl(String url) {
		this.mRedirectUrl = url;
	}
	
	/**
     * 将access_token等信息存储到bundle中
     */
    public void loadStorage(ShareToken token) {
        Bundle bundle = new Bundle();
        // Only access_token is copied, so the resulting token's expires_in is null, since
        // Bundle.getString returns null for a missing key.
        bundle.putCharSequence(TOKEN, token.access_token);
        setAccessToken(new AccessToken(bundle));
    }

    public void updateStorage(ShareToken token) {
      SettingManager.getInstance().addToken(token);
    }
	
	/**
	 * 调用API接口
	 * 
	 * @param context
	 * @param params
	 * @param httpMethod
	 * @return 服务器的返回值
	 * @throws WeiboException
	 */
	public String request(Context context, WeiboParameters params,
			String httpMethod) throws WeiboException {
		String rlt = null;
		// Every call goes to the single REST endpoint; which API runs is chosen by the "method"
		// parameter, not by the URL.
		rlt = Utility.openUrl(context, SERVER, httpMethod, params);
		return rlt;
	}

	/**
	 * 设置Token状态，由用户的登录对话框里调用
	 * 
	 * @param token
	 */
	public void setAccessToken(AccessToken token) {
		mAccessToken = token;
	}

	/**
	 * 认证的入口
	 * 
	 * @param context
	 * @param listener
	 */
	public void authorize(final Context context, final RenrenAuthListener listener) {
		final WeiboParameters params = new WeiboParameters();
		// The sync manager must exist before authComplete calls
		// CookieSyncManager.getInstance().sync().
		CookieSyncManager.createInstance(context);
		params.add("client_id", APP_KEY);
		params.add("redirect_uri", mRedirectUrl);
		params.add("scope", "status_update");
		// response_type token asks for the implicit grant, so the token arrives in the redirect
		// URL itself and no code exchange is done.
		params.add("response_type", "token");

		String url = URL_OAUTH2_ACCESS_AUTHORIZE + "?"
				+ Utility.encodeUrl(params);
		// Without the INTERNET permission only an alert is shown, and the auth listener receives
		// no callback.
		if (context.checkCallingOrSelfPermission(Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
			Utility.showAlert(context, "Error",
					"Application requires permission to access the Internet");
		} else {
			new RenrenDialog(context, url, new RenrenDialogListener() {

				// Any URL starting with mRedirectUrl yields PROCCESSED whatever its outcome; all
				// others yield UNPROCCESS. An error value of "ACCESS_DENIED" in any case goes to
				// onAuthCancel, "login_denied" to onAuthCancelLogin, and anything else to
				// onAuthError, with the error string as both code and description.
				private int parseUrl(String url) {
					int result = RenrenDialogListener.UNPROCCESS;
					if (url.startsWith(mRedirectUrl)) {
						Bundle values = Utility.parseUrl(url);
						String error = values.getString("error");
						if (error != null) {
							if (error.equalsIgnoreCase(ACCESS_DENIED)) {
								listener.onAuthCancel(values);
							}else if (error.equalsIgnoreCase(LOGIN_DENIED)) {
								listener.onAuthCancelLogin();
							} else {
								listener.onAuthError(new KaixinAuthError(
										error, error, url));
							}
							// After any error, cookies and the held token are dropped, so
							// getAccessToken returns null and the next authorize starts without a
							// session.
							Utility.clearCookies(context);
							setAccessToken(null);
						} else {
							authComplete(values, url);
						}
						result = RenrenDialogListener.PROCCESSED;
					}
					return result;
				}

				@Override
				public boolean onPageStart(String url) {
					// Returning true makes RenrenDialog stop loading the redirect page and close
					// itself.
					int result = parseUrl(url);
					if (RenrenDialogListener.PROCCESSED == result) {
						return true;
					}
					return false;
				}

				@Override
				public void onPageFinished(String url) {

				}

				@Override
				public int onPageBegin(String url) {
					// Always DIALOG_PROCCESS, so the WebView follows every link itself and
					// redirects are detected only in onPageStart.
					return RenrenDialogListener.DIALOG_PROCCESS;
				}

				@Override
				public void onReceivedError(int errorCode, String description,
						String failingUrl) {
					listener.onAuthError(new KaixinAuthError(String
							.valueOf(errorCode), description, failingUrl));
				}

				private void authComplete(Bundle values, String url) {
					CookieSyncManager.getInstance().sync();
					final String token = values.getString(TOKEN);
					// A redirect carrying no access_token is reported as an incomplete server
					// reply rather than as success.
					if (token != null) {
						try {
						    // Any exception from building the token or from onAuthComplete is
						    // turned into onAuthError with the class name, message and toString.
						    setAccessToken(new AccessToken(values));
							listener.onAuthComplete(values);
						} catch (Exception e) {
							listener.onAuthError(new KaixinAuthError(e
									.getClass().getName(), e.getMessage(), e
									.toString()));
						}
					} else {
						listener.onAuthError(new KaixinAuthError("错误", "授权服务器返回的信息不完整", url));
					}
				}
			}).show();
		}
	}

	public void getUserInfo(Context context,final RenrenRunner.RequestListener listener) {
		WeiboParameters bundle = new WeiboParameters();
		bundle.add("method", "users.getInfo");
		bundle.add("v", "1.0");
		// A token must already be held, from loadStorage or a successful authorize; with none,
		// getToken() is called on null and throws NullPointerException.
		bundle.add("access_token", getAccessToken().getToken());
		bundle.add("format", "JSON");
		bundle.add("api_key", APP_KEY);
		bundle.add("fields", "uid,name,birthday,sex,hometown_location");
		// The runner shows its progress dialog on construction, then posts off the UI thread, and
		// the reply reaches listener.
		RenrenRunner run = new RenrenRunner(context, bundle, "POST", listener);
        run.execute();
	}
	
	public void uploadMessage(Context con,String message,final RenrenRunner.RequestListener listener,final RenrenAuthListener auth_listener){
		
		// With no token, this call only starts authorize; the message itself is not sent by this
		// call.
		if(mAccessToken == null){
			setupConsumerConfig("YOUR_RENREN_APP_KEY", "YOUR_RENREN_APP_SECRET");
			setRedirectUrl("http://graph.renren.com/oauth/login_success.html");
			authorize(con, auth_listener);
		}else{
			WeiboParameters bundle = new WeiboParameters();
            bundle.add("method", "status.set");
            bundle.add("status", message);
            bundle.add("v", "1.0");
            bundle.add("access_token", getAccessToken().getToken());
            bundle.add("format", "JSON");
            bundle.add("api_key", APP_KEY);
            RenrenRunner run = new RenrenRunner(con, bundle, "POST", listener);
            run.execute();                    
		}
	}

}
