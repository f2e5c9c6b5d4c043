/*
 * Hosts up to three embedded screens as tabs in a TabHost driven by the local activity manager:
 * chapters, bookmarks, and highlights with notes. Which tabs appear depends on the "type", "from"
 * and "isNewBook" extras. The book's extras are copied into each tab's intent. The panel slides up
 * from the bottom when created and slides back down in back(), which finishes the screen 300 ms
 * later. Its handler is registered with BookChapterLogic so that message 0 triggers back(). A
 * recreated instance finishes at once and skips the brightness and currentActivity work.
 */
package com.milelio.syb.ui.activity;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.milelio.syb.R;
import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.logic.book.BookChapterLogic;
import com.milelio.syb.util.Util;

@SuppressWarnings("deprecation")
public class CFTabActivity extends ActivityGroup implements TabHost.OnTabChangeListener {

	private RelativeLayout relativeLayout;
	/**
	 * True only on a recreated instance; onResume, onPause and onStop then do nothing beyond
	 * super.
	 */
	private boolean dontDestory;
	/**
	 * Set by back(). It stops a second back press from starting the exit again and keeps pause and
	 * stop from restoring brightness.
	 */
	private boolean isBacked;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.cftab);
		if (savedInstanceState != null) {
			dontDestory = true;
			this.finish();
		} else {
			initView();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!dontDestory) {
			LogicFace.currentActivity = this;
			isBacked = false;
			Util.setBrightnessInBookpage();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (!dontDestory && !isBacked)
			Util.setBrightnessOutOfBookpage();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (!dontDestory && !isBacked)
			Util.setBrightnessOutOfBookpage();
	}
	
	private void initView() {
		// Registered before the tabs are built, so BookChapterLogic holds this handler by the time
		// any tab screen starts.
		BookChapterLogic.getInstance().registerParentHandler(handler);
		Bundle bundle = getIntent().getExtras();
		String bookId = bundle.getString("bookId");
		String bookName = bundle.getString("bookName");
		int startPoint = bundle.getInt("startPoint");
		int totalLength = bundle.getInt("totalLength");
		int from = bundle.getInt("from");
		int isNewBook = bundle.getInt("isNewBook");
		// When true, neither the chapter tab nor the notes tab is added.
		boolean isTextFlag = bundle.getBoolean("type");

		TabHost tabHost = (TabHost) findViewById(R.id.tabhost_cf);
		// Intent-based tab content needs setup with the local activity manager; without it, addTab
		// cannot start the embedded activities.
		tabHost.setup(getLocalActivityManager());

		// 添加第一个标签页
		if (!isTextFlag) {
			LinearLayout linear_indcator = (LinearLayout) LayoutInflater.from(CFTabActivity.this).inflate(
					R.layout.bottom_menu, null);
			TextView textview_indcator = (TextView) linear_indcator.findViewById(R.id.tab_label);
			textview_indcator.setText(getString(R.string.chapter));
			Intent intent = new Intent(this, ChapterActivity.class);
			intent.putExtra("bookId", bookId);
			intent.putExtra("bookName", bookName);
			intent.putExtra("startPoint", startPoint);
			intent.putExtra("from", from);
			tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator(linear_indcator).setContent(intent));
		}
		// 添加第二个标签页，如果是本地阅读需要显示书签
		if (from == 0) {
			LinearLayout linear_indcator2 = (LinearLayout) LayoutInflater.from(CFTabActivity.this).inflate(
					R.layout.bottom_menu, null);
			TextView textview_indcator2 = (TextView) linear_indcator2.findViewById(R.id.tab_label);
			textview_indcator2.setText(getString(R.string.bookmark));
			Intent intent2 = new Intent(this, BookmarkActivity.class);
			intent2.putExtra("bookId", bookId);
			intent2.putExtra("bookName", bookName);
			intent2.putExtra("startPoint", startPoint);
			intent2.putExtra("totalLength", totalLength);
			intent2.putExtra("from", from);
			tabHost.addTab(tabHost.newTabSpec("tab2").setIndicator(linear_indcator2).setContent(intent2));
		}
		// 添加第三个标签页：划线和笔记，只有能选中文字的书（新格式，非txt）才有
		if (isNewBook == 1 && !isTextFlag) {
			LinearLayout linear_indcator3 = (LinearLayout) LayoutInflater.from(CFTabActivity.this).inflate(
					R.layout.bottom_menu, null);
			TextView textview_indcator3 = (TextView) linear_indcator3.findViewById(R.id.tab_label);
			textview_indcator3.setText(getString(R.string.selectcomments));
			Intent intent3 = new Intent(this, BookCommentsActivity.class);
			intent3.putExtra("bookId", bookId);
			intent3.putExtra("bookName", bookName);
			intent3.putExtra("startPoint", startPoint);
			tabHost.addTab(tabHost.newTabSpec("tab3").setIndicator(linear_indcator3).setContent(intent3));
		}

		tabHost.setOnTabChangedListener(this);
		// Tab 0 is whichever tab was added first; for example, with "type" true and "from" 0, the
		// bookmark tab opens first.
		tabHost.setCurrentTab(0);
		relativeLayout = (RelativeLayout) findViewById(R.id.relative_animation_cftab);
		// The panel starts one screen height below its place and slides to it over 300 ms;
		// fillBefore applies the starting offset before the first frame.
		TranslateAnimation ta = new TranslateAnimation(0, 0, LogicFace.screenHeight, 0);
		ta.setDuration(300);
		ta.setFillBefore(true);
		relativeLayout.setAnimation(ta);
	}

	@Override
	public void onTabChanged(String tabId) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Once back() has run, later back presses fall through to super instead of restarting the
		// exit.
		if (keyCode == KeyEvent.KEYCODE_BACK && !isBacked) {
			back();
			flag = true;
		} else
			flag = super.onKeyDown(keyCode, event);
		return flag;
	}
	
	public Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			// Any message other than 0 is ignored.
			if (msg.what == 0) {
				back();
			}
		}
	};
	
	public void back() {
		// Mirrors the opening animation, moving from the current position down by one screen
		// height.
		TranslateAnimation ta = new TranslateAnimation(0, 0, 0, LogicFace.screenHeight);
		ta.setDuration(300);
		// 等待动画结束后关闭页面
		Runnable r = new Runnable() {
			@Override
			public void run() {
				try {
					// The 300 ms sleep matches the animation length, so finish runs after the
					// slide ends. The wait happens on a new thread so the UI thread stays free to
					// draw the animation.
					Thread.sleep(300);
					finish();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		};
		new Thread(r).start();
		// fillAfter keeps the panel at its final off-screen position until finish takes effect.
		ta.setFillAfter(true);
		relativeLayout.startAnimation(ta);
		ta.startNow();
		isBacked = true;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Adds a marker entry so the recreated screen receives a bundle; onCreate then treats the
		// recreation as a request to finish.
		outState.putString("save", "save");
	}
}
