package com.milelio.syb.ui.activity.account;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TabHost;

import com.milelio.syb.AppHarness;
import com.milelio.syb.R;
import com.milelio.syb.logic.FusionCode;
import com.milelio.syb.ui.activity.store.RecommActivity;
import com.milelio.syb.util.json.JSONObject;

import org.robolectric.shadows.ShadowDialog;

/** Steps through the app's own screens that the account tests share. */
public class Accounts {
	/** Starts the app with an account the server knows, and logs in from the store's account button. */
	public static RecommActivity logIn(AppHarness app, String name, String pwd) throws Exception {
		app.server.store.handle("User", "doRegister", new JSONObject().put("user_name", name).put("pwd", pwd), null);
		RecommActivity recommend = (RecommActivity) app.start().getLocalActivityManager().getCurrentActivity();
		recommend.findViewById(R.id.account).performClick();
		Dialog login = ShadowDialog.getLatestDialog();
		((EditText) login.findViewById(R.id.edit_account)).setText(name);
		((EditText) login.findViewById(R.id.edit_pwd)).setText(pwd);
		login.findViewById(R.id.yes).performClick();
		AppHarness.waitFor(() -> FusionCode.hasLogin);
		return recommend;
	}

	/** The account button, logged in: the account dialog's "look" opens the account screen. */
	public static AccountActivity open(RecommActivity recommend) {
		recommend.findViewById(R.id.account).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.look).performClick();
		return AppHarness.follow(recommend, AccountActivity.class);
	}

	/** The account screen's page under the tab with this tag. */
	public static Activity tab(AccountActivity account, String tag) {
		((TabHost) account.findViewById(R.id.tabhost_approval)).setCurrentTabByTag(tag);
		return account.getLocalActivityManager().getCurrentActivity();
	}
}
