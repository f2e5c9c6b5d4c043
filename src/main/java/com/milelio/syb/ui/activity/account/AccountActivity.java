/*
 * Hosts five account tabs in a TabHost, each backed by an embedded activity: info, authorization,
 * password, money and detail. All tabs share one indicator layout with only the label changed. A
 * run recreated from saved state sets isKilled, finishes, and skips both initView and the
 * StatService resume and pause calls. In every other run, each resume and pause is reported to
 * StatService. The activity registers itself as LogicFace.currentActivity before either branch.
 */
package com.milelio.syb.ui.activity.account;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.milelio.syb.R;
import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.logic.SavePower;

public class AccountActivity extends ActivityGroup {
	/**
	 * Set only when the activity is recreated from a saved bundle. It makes the lifecycle methods
	 * skip their statistics calls.
	 */
	private boolean isKilled;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account);
		LogicFace.currentActivity = this;
		if (savedInstanceState != null) {
			isKilled = true;
			finish();
		} else {
			initView();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (isKilled) {
			return;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!isKilled) {
			StatService.onResume(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (!isKilled) {
			StatService.onPause(this);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (isKilled) {
			return;
		}
	}

	private void initView() {
		TabHost tabHost = (TabHost) this.findViewById(R.id.tabhost_approval);
		// TabHost needs the local activity manager before tabs can take an Intent as content.
		// Without this call, those addTab calls fail.
		tabHost.setup(this.getLocalActivityManager());
		View layout1 = LayoutInflater.from(this).inflate(R.layout.account_info_menu, null);
		TextView textview1 = (TextView) layout1.findViewById(R.id.tab_label);
		textview1.setText(getString(R.string.account_info_tab));
		tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator(layout1)
				.setContent(new Intent(this, AccountInfoActivity.class)));
		View layout3 = LayoutInflater.from(this).inflate(R.layout.account_info_menu, null);
		TextView textview3 = (TextView) layout3.findViewById(R.id.tab_label);
		textview3.setText(getString(R.string.account_auth_tab));
		// Tag order does not match display order. "tab3" (authorization) is added second and
		// "tab2" (password) third, so a tag does not give the tab index.
		tabHost.addTab(tabHost.newTabSpec("tab3").setIndicator(layout3)
				.setContent(new Intent(this, AuthUserActivity.class)));
		View layout2 = LayoutInflater.from(this).inflate(R.layout.account_info_menu, null);
		TextView textview2 = (TextView) layout2.findViewById(R.id.tab_label);
		textview2.setText(getString(R.string.account_pwd_tab));
		tabHost.addTab(tabHost.newTabSpec("tab2").setIndicator(layout2)
				.setContent(new Intent(this, ChangPwdActivity.class)));
		View layout4 = LayoutInflater.from(this).inflate(R.layout.account_info_menu, null);
		((TextView) layout4.findViewById(R.id.tab_label)).setText(getString(R.string.account_money_tab));
		tabHost.addTab(tabHost.newTabSpec("tab4").setIndicator(layout4)
				.setContent(new Intent(this, AccountMoneyActivity.class)));
		View layout5 = LayoutInflater.from(this).inflate(R.layout.account_info_menu, null);
		((TextView) layout5.findViewById(R.id.tab_label)).setText(getString(R.string.account_detail_tab));
		tabHost.addTab(tabHost.newTabSpec("tab5").setIndicator(layout5)
				.setContent(new Intent(this, AccountDetailActivity.class)));
		// Index 0 is the account info tab.
		tabHost.setCurrentTab(0);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		SavePower.getInstance().SaveActivity(outState, true);
	}
}
