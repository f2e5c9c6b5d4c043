package com.milelio.syb.ui.activity.account;

import android.app.Activity;
import android.widget.TabHost;

import com.milelio.syb.AppHarness;
import com.milelio.syb.R;
import com.milelio.syb.ui.activity.store.RecommActivity;
import com.milelio.syb.ui.activity.store.StoreSteps;

import org.robolectric.shadows.ShadowDialog;

/** Steps through the app's own screens that the account tests share. */
public class Accounts {
	/** Starts the app with an account the server knows, and logs in from the store's account button. */
	public static RecommActivity logIn(AppHarness app, String name) throws Exception {
		StoreSteps.register(app, name);
		RecommActivity recommend = (RecommActivity) app.start().getLocalActivityManager().getCurrentActivity();
		StoreSteps.logIn(recommend.findViewById(R.id.account), name);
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
