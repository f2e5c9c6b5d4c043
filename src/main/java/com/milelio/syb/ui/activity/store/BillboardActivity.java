/*
 * Shows an app ranking screen with three tabs, each running its own child activity: latest, free
 * and paid lists. A detail view shares the screen with the tabs. Whether that detail view is
 * INVISIBLE decides, on resume, whether the parent HomeActivity shows its setting and shelf
 * buttons. Back closes an open detail through backView, which brings the tabs back and resets the
 * current tab's activity.
 */
package com.milelio.syb.ui.activity.store;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TextView;

import com.milelio.syb.R;
import com.milelio.syb.logic.FusionCode;
import com.milelio.syb.ui.activity.HomeActivity;
import com.milelio.syb.ui.activity.store.paihang.PaiHangFreeActivity;
import com.milelio.syb.ui.activity.store.paihang.PaiHangLatestActivity;
import com.milelio.syb.ui.activity.store.paihang.PaiHangMoneyActivity;

/** 
 * 应用-->应用排行
 * 
 */
public class BillboardActivity extends ActivityGroup implements
		TabHost.OnTabChangeListener {
	/**
	 * Tab content is set as Intents, so the child activities run inside this group's
	 * LocalActivityManager.
	 */
	private TabHost tabHost;
	/**
	 * INVISIBLE means no detail is open. A GONE detail counts as open, because only INVISIBLE is
	 * tested.
	 */
	private View detail;

	private ScrollView scrollView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.paihang);
		this.initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		((HomeActivity) getParent()).setProductTitleVisible(false);
		if (detail.getVisibility() == View.INVISIBLE) {
			((HomeActivity) getParent()).setSettingVisible(true);
			((HomeActivity) getParent()).setShelfVisible(true);
		} else {
			((HomeActivity) getParent()).setSettingVisible(false);
			((HomeActivity) getParent()).setShelfVisible(false);
		}

		int bg = getResources().getColor(R.color.list_bg);
		// title_img is a static shared view, so it is recolored on each resume.
		FusionCode.title_img.setBackgroundColor(bg);

	}

	// /////////////初始化view//////////////////////////////////////////

	private void initView() {
		detail = findViewById(R.id.detail);
		scrollView = (ScrollView) findViewById(R.id.scroll);

		tabHost = (TabHost) findViewById(R.id.tabhost_approval);
		// This setup call must come before addTab, because Intent-based tabs need the activity
		// manager.
		tabHost.setup(this.getLocalActivityManager());
		tabHost.setOnTabChangedListener(this);

		View tab1 = LayoutInflater.from(this).inflate(R.layout.paihang_tab,
				null);
		TextView tab1_label = (TextView) tab1.findViewById(R.id.tab_label);
		tab1_label.setText(getString(R.string.paihang_latest));

		tabHost.addTab(tabHost
				.newTabSpec("tab1")
				.setIndicator(tab1)
				.setContent(
						new Intent(this, PaiHangLatestActivity.class)));

		View tab2 = LayoutInflater.from(this).inflate(R.layout.paihang_tab,
				null);
		TextView tab2_label = (TextView) tab2.findViewById(R.id.tab_label);
		tab2_label.setText(getString(R.string.paihang_free));

		tabHost.addTab(tabHost
				.newTabSpec("tab2")
				.setIndicator(tab2)
				.setContent(new Intent(this, PaiHangFreeActivity.class)));

		View tab3 = LayoutInflater.from(this).inflate(R.layout.paihang_tab,
				null);
		TextView tab3_label = (TextView) tab3.findViewById(R.id.tab_label);
		tab3_label.setText(getString(R.string.paihang_money));

		tabHost.addTab(tabHost
				.newTabSpec("tab3")
				.setIndicator(tab3)
				.setContent(
						new Intent(this, PaiHangMoneyActivity.class)));
		
		// The latest list is the tab that opens first.
		tabHost.setCurrentTab(0);
	}

	public View getContent() {
		return tabHost;
	}

	public View getDetail() {
		return detail;
	}

	public View getScroll() {
		return scrollView;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back closes an open detail view. Otherwise it is left unhandled, so HomeActivity takes it
		// as for the other store tabs, and never reaches the default that finishes this group.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (detail.getVisibility() != View.INVISIBLE) {
				this.backView();
				result = true;
			}
		} else
			result = super.onKeyDown(keyCode, event);
		return result;
	}

	/**
	 * Must run while a detail is open. The current tab's activity must extend BaseActivity. Each
	 * call steps lay_index back by one.
	 */
	public void backView() {
		((HomeActivity) getParent()).setSettingVisible(true);
		((HomeActivity) getParent()).setShelfVisible(true);
		this.getContent().setVisibility(View.VISIBLE);
		this.getDetail().setVisibility(View.INVISIBLE);
		((BaseActivity) getCurrentActivity()).clearHolderData();
		((BaseActivity) getCurrentActivity()).lay_index--;
		((BaseActivity) getCurrentActivity()).item_clicked = false;
	}

	@Override
	public void onTabChanged(String tabId) {
		// The collector is asked to run on every tab switch, but this is only a hint to the VM.
		System.gc();
	}
}
