/*
 * Shows the login dialog and turns its buttons into logins. The account/password button hands the
 * fields to the LoginDialogListener, and only if the listener sets FusionCode.isClickLogin does it
 * store a UserInfo in LogicFace.user_info and call LoginManager.login. Each third-party button
 * closes the dialog and chains WeiBoLogic.authorize, getUserInfo and parseUser before storing that
 * user and logging in with it. A failure reported at any step of that chain shows the same
 * auth-error toast, while a cancelled authorization shows nothing. The register button goes to the
 * listener, and the ybc_login button replaces this dialog with a YbcDialog.
 */
package com.milelio.syb.ui.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.milelio.syb.R;
import com.milelio.syb.logic.FusionCode;
import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.logic.bookstore.LoginManager;
import com.milelio.syb.logic.setting.WeiBoLogic;
import com.milelio.syb.logic.user.UserInfo;
import com.milelio.syb.login.kaixin.exception.KaixinAuthError;
import com.milelio.syb.login.renren.WeiboException;
import com.milelio.syb.ui.myview.YbcDialog;
import com.milelio.syb.util.ToastUtil;
import com.milelio.syb.util.json.JSONException;

/**
 * 登录对话框：账号密码登录、注册、第三方账号登录（新浪、腾讯、人人、开心）及 OA 登录。
 * The listener checks the fields and dismisses; the dialog then sends the login, and the reply
 * goes to the handler registered with LoginManager.
 */
public class LoginDialog extends Dialog {

	private EditText edit_account;

	private EditText edit_pwd;

	private Button button_login;

	private Button button_regist;

	private Button button_ybc;

	/** first..forth: 新浪、腾讯、人人、开心 */
	private Button[] button_third = new Button[4];

	private LoginDialogListener listener;

	public LoginDialog(Context cx, LoginDialogListener listener, int theme) {

		super(cx, theme);
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle bundle) {

		super.onCreate(bundle);
		setContentView(R.layout.login_dialog);
		edit_account = (EditText) findViewById(R.id.edit_account);
		edit_pwd = (EditText) findViewById(R.id.edit_pwd);
		button_login = (Button) findViewById(R.id.yes);
		button_regist = (Button) findViewById(R.id.no);
		button_ybc = (Button) findViewById(R.id.ybc_login);
		button_third[0] = (Button) findViewById(R.id.first);
		button_third[1] = (Button) findViewById(R.id.second);
		button_third[2] = (Button) findViewById(R.id.third);
		button_third[3] = (Button) findViewById(R.id.forth);
		button_login.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// The account is trimmed but the password is passed exactly as typed, so leading
				// or trailing spaces in a password are kept.
				login(edit_account.getText().toString().trim(), edit_pwd.getText().toString());
			}
		});
		button_regist.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				listener.onRegistClick();
			}
		});
		button_ybc.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				dismiss();
				// The dialog's context stays usable after dismiss(), so the new YbcDialog opens on
				// the same context.
				new YbcDialog(getContext(), R.style.custom_dialog).show();
			}
		});
		for (int i = 0; i < button_third.length; i++) {
			// from is 1-based so it matches the type numbering thirdLogin uses; for example, index
			// 0 becomes 1 (sina). It is copied into a final local so each anonymous listener
			// captures its own value and not the loop counter.
			final int from = i + 1;
			button_third[i].setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					thirdLogin(from);
				}
			});
		}
		// 三星渠道没有开心网
		if ("\u4e09\u661f".equals(LogicFace.channel)) {
			// Index 3 is the fourth third-party button, and GONE also frees its space in the
			// layout.
			button_third[3].setVisibility(View.GONE);
		}
	}

	/**
	 * 账号密码登录：监听者检查通过（置 isClickLogin）后发送登录请求
	 */
	private void login(String name, String pwd) {
		// The flag is reset first so a true left over from an earlier click cannot start a login.
		// It becomes true only if onLoginClick accepts this name and password during the call.
		FusionCode.isClickLogin = false;
		listener.onLoginClick(name, pwd);
		if (FusionCode.isClickLogin) {
			// The user record is stored before the request goes out. from 0 marks the
			// account/password path, against 1 to 4 for third-party logins.
			UserInfo info = new UserInfo();
			info.name = name;
			info.pwd = pwd;
			info.from = 0;
			LogicFace.user_info = info;
			LoginManager.getInstance().login(name, pwd);
		}
	}

	/**
	 * 第三方账号登录，from：1 新浪，2 腾讯，3 人人，4 开心。授权后取该账号的用户信息，以之登录
	 */
	private void thirdLogin(final int from) {
		final Context cx = getContext();
		// cx is taken before dismissing so the callbacks, which run after the dialog is gone,
		// still have a context to pass on.
		dismiss();
		WeiBoLogic.getInstance().authorize(cx, from, new WeiBoLogic.AuthListener() {

			public void onAuthComplete(Bundle values) {
				WeiBoLogic.getInstance().getUserInfo(cx, from, new WeiBoLogic.RequestListener() {

					public void onComplete(String response) {
						try {
							UserInfo info = new UserInfo();
							info.from = from;
							// If parseUser throws JSONException on a reply it cannot read, no user
							// is stored and no login is sent; only the error toast appears.
							info.exts = WeiBoLogic.getInstance().parseUser(from, response);
							LogicFace.user_info = info;
							LoginManager.getInstance().login(info);
						} catch (JSONException e) {
							ToastUtil.showShotToast(R.string.share_auth_error);
						}
					}

					public void onError(String error) {
						ToastUtil.showShotToast(R.string.share_auth_error);
					}

					public void onError(WeiboException error) {
						ToastUtil.showShotToast(R.string.share_auth_error);
					}
				});
			}

			// Cancelling ends silently: the dialog is already closed and nothing is logged in.
			public void onAuthCancel(Bundle values) {
			}

			public void onAuthCancelLogin() {
			}

			public void onAuthError(KaixinAuthError e) {
				ToastUtil.showShotToast(R.string.share_auth_error);
			}
		});
	}
}
