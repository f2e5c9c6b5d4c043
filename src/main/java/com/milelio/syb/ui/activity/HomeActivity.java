/*
 * Hosts the main screen, switching one layout between a bookshelf view and a store view whose five
 * tabs are embedded activities, and turns results from child screens into shelf actions. onCreate
 * builds the views and the shared BookShelf only on a fresh start with LogicFace.doStart set;
 * otherwise it sets isKilled, finishes and relaunches Main, and later lifecycle methods then skip
 * their work. onResume requests announcements and builds the tabs once, storing the TabHost in
 * FusionCode. Handlers receive network replies by message code, and onActivityResult dispatches on
 * the result code to read, download, import or log in. Exiting marks running downloads failed,
 * closes the database and ends the process in onDestroy.
 */
package com.milelio.syb.ui.activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.milelio.syb.Main;
import com.milelio.syb.R;
import com.milelio.syb.logic.FusionCode;
import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.logic.SavePower;
import com.milelio.syb.logic.announce.AnnounceManager;
import com.milelio.syb.logic.bookshelf.BookShelfLogic;
import com.milelio.syb.logic.bookshelf.BookShelfManager;
import com.milelio.syb.logic.bookstore.GetTimestampManager;
import com.milelio.syb.logic.model.MyBookNode;
import com.milelio.syb.logic.model.announce.AnnounceItem;
import com.milelio.syb.logic.model.store.BuyedListItem;
import com.milelio.syb.logic.upload.UploadManager;
import com.milelio.syb.service.http.HttpObservable;
import com.milelio.syb.service.push.PushService;
import com.milelio.syb.service.requestImp.more.RegNotifyRequest;
import com.milelio.syb.ui.activity.account.RegistActivity;
import com.milelio.syb.ui.activity.bookshelf.BookShelf;
import com.milelio.syb.ui.activity.dialog.ExitDialog;
import com.milelio.syb.ui.activity.dialog.ExitDialogListener;
import com.milelio.syb.ui.activity.dialog.LoginDialog;
import com.milelio.syb.ui.activity.dialog.LoginDialogListener;
import com.milelio.syb.ui.activity.more.HelpActivity;
import com.milelio.syb.ui.activity.more.ProductActivity;
import com.milelio.syb.ui.activity.more.SettingActivity;
import com.milelio.syb.ui.activity.store.BaseActivity;
import com.milelio.syb.ui.activity.store.BillboardActivity;
import com.milelio.syb.ui.activity.store.RecommActivity;
import com.milelio.syb.ui.activity.store.SearchActivity;
import com.milelio.syb.ui.activity.store.SortActivity;
import com.milelio.syb.util.DialogUtil;
import com.milelio.syb.util.EncodingDetect;
import com.milelio.syb.util.ToastUtil;
import com.milelio.syb.util.Util;
import com.milelio.syb.util.json.JSONException;
import com.milelio.syb.util.json.JSONObject;

import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class HomeActivity extends ActivityGroup implements
		TabHost.OnTabChangeListener, LoginDialogListener, ExitDialogListener {

	/**
	 * Static so other screens can reach the shelf; assigned only on the normal start path of
	 * onCreate and used by the shelf button and onActivityResult.
	 */
	public static BookShelf bookShelf;

	/**
	 * Kept as a field because the runnable posted in initTabhost reads its height after layout.
	 */
	public LinearLayout layout1;

	/**
	 * Shows the announcement count, or blank when there are none; filled by announceHandler.
	 */
	private TextView num_notice;

	LinearLayout layout2;

	LinearLayout layout3;

	LinearLayout layout4;

	private Button to_shelf;

	private Button to_setting;

	private Button to_download;

	private Button product_to_setting;

	public View shelf;

	public View store;

	/**
	 * Store tab content that was current when the shelf button was pressed, unwrapped from
	 * BillboardActivity's own group.
	 */
	public BaseActivity storeActivity;

	private ExitDialog exitDialog = null;

	private LoginDialog loginDialog = null;
	private RelativeLayout product_title;
	private RelativeLayout other_title;

	public ArrayList<AnnounceItem> data = new ArrayList<AnnounceItem>();
	/**
	 * Set only when onCreate takes the restart branch; while true, onPause skips statistics and
	 * onDestroy skips the process exit.
	 */
	private boolean isKilled;
	/**
	 * Receives the reply of the device registration request sent on first start-up; its only
	 * effect is on the "isFirst" preference.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			int what = msg.what;
			Object object = msg.obj;
			switch (what) {
			// Code 300 carries a JSONObject; "isFirst" becomes false only when "result" equals
			// "1000" and a "data" key exists, otherwise the preference is left as it is.
			case 300:
				JSONObject object1 = (JSONObject) object;
				if (object1.has("result")) {
					try {
						if (object1.getString("result").equals("1000")) {
							if (object1.has("data")) {
								LogicFace.sPrefer.edit()
										.putBoolean("isFirst", false).commit();

							}
						}
					} catch (Resources.NotFoundException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			// Codes 500 and 520 both set "isFirst" back to true.
			case 500:
			case 520:
				LogicFace.sPrefer.edit().putBoolean("isFirst", true).commit();
				break;
			}
		};
	};

	// 1: 显示书架, 2: 显示书城
	public Handler anim_handler = new Handler() {
		// Both cases hide LogicFace.gl_view before revealing the target view; any other code does
		// nothing.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				LogicFace.gl_view.setVisibility(View.INVISIBLE);
				shelf.setVisibility(View.VISIBLE);
				break;
			case 2:
				LogicFace.gl_view.setVisibility(View.INVISIBLE);
				store.setVisibility(View.VISIBLE);
				break;
			}
		};
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		// A saved state or an unset LogicFace.doStart both lead to the restart branch, so state
		// written by onSaveInstanceState is never restored here.
		if (LogicFace.doStart && savedInstanceState == null) {
			LogicFace.currentActivity = this;
			// Must run before onResume, whose initTabhost looks up the tab host inside the store
			// view found here.
			initView();
			LogicFace.changeDBDataAfterUpdate();
			HomeActivity.bookShelf = new BookShelf(this);
			// 上传唯一设备标识（用于注册推送服务）
			if (LogicFace.isFirstStartUp) {
				final RegNotifyRequest req = new RegNotifyRequest();
				req.setHandler(handler);
				req.getJSONResponse(LogicFace.deviceId);
			}
			// 启动推送服务
			if (!Util.isServiceOn(this)) {
				PushService.actionStart(getApplicationContext());
			}
			// The help screen opens on first start-up or when LogicFace reports needCopy.
			if (LogicFace.isFirstStartUp || LogicFace.getInstance().needCopy) {
				startActivity(new Intent(HomeActivity.this, HelpActivity.class));
			}
		} else {
			// isKilled makes later callbacks bail out and keeps onDestroy from calling
			// System.exit, so the process survives for the Main activity started next.
			isKilled = true;
			finish();
			this.startActivity(new Intent(this, Main.class));
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		if (isKilled)
			return;
	}

	/**
	 * Announcement replies: code 300 replaces data with the parsed list and shows its size, so
	 * three items set the badge to "3"; codes 300, 500 and 520 all close the progress dialog.
	 */
	public Handler announceHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			int what = msg.what;
			Object object = msg.obj;
			switch (what) {
			case 300:
				data = (ArrayList<AnnounceItem>) AnnounceManager.getInstance()
						.parseAnnounce(object);
				if (data.size() > 0) {
					num_notice.setText(data.size() + "");
				} else {
					num_notice.setText("");
				}
				AnnounceManager.getInstance().closeProgressDialog();
				break;
			case 500:
			case 520:
				AnnounceManager.getInstance().closeProgressDialog();
				break;
			}
		};
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Runs before the isKilled check, so the announcement request is made on every resume.
		AnnounceManager.getInstance().getAnnounceAll(this, announceHandler, "0");
		if (isKilled)
			return;
		StatService.onResume(this);
		LogicFace.isReadingBook = false;
		LogicFace.currentActivity = this;

		// 初始化Tab标签
		if (FusionCode.tabHost == null) {
			// FusionCode.tabHost is static and set at the end of initTabhost, so the tabs are
			// built on the first resume and skipped while it stays non-null.
			initTabhost();
		}
		if (LogicFace.isOutOfMemory) {
			// The flag is cleared right after its dialog, so the warning appears once per
			// occurrence.
			DialogUtil.confirmDialogKill(LogicFace.currentActivity,
					R.string.tip_memory_out);
			LogicFace.isOutOfMemory = false;
		}
	}

	/**
	 * Only looked up in initView; callers reach the download-all button through this getter.
	 */
	public Button getDownBtn() {
		return to_download;
	}

	/**
	 * 隐藏setting按钮
	 */
	public void setSettingVisible(boolean isVisiable) {
		if (isVisiable) {
			to_setting.setVisibility(View.VISIBLE);
		} else {
			to_setting.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 隐藏商城发现Setting按钮
	 */
	public void setSettingProductVisible(boolean isVisiable) {
		if (isVisiable) {
			product_to_setting.setVisibility(View.VISIBLE);
		} else {
			product_to_setting.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 隐藏书架
	 */
	public void setShelfVisible(boolean isVisiable) {
		if (isVisiable) {
			to_shelf.setVisibility(View.VISIBLE);
		} else {
			to_shelf.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 隐藏商城发现首页Title
	 */
	public void setProductTitleVisible(boolean isVisiable) {
		// The two title bars are always set to opposite visibility.
		if (isVisiable) {
			product_title.setVisibility(View.VISIBLE);
			other_title.setVisibility(View.INVISIBLE);
		} else {
			product_title.setVisibility(View.INVISIBLE);
			other_title.setVisibility(View.VISIBLE);
		}
	}

	private void initView() {

		// Every button and title below is looked up inside store, except num_notice, which lives
		// in shelf, and FusionCode.title_img, taken from the whole layout.
		shelf = findViewById(R.id.shelf);
		store = findViewById(R.id.store);
		FusionCode.title_img = (RelativeLayout) findViewById(R.id.father_lay);
		to_shelf = (Button) store.findViewById(R.id.btn_shelf);
		num_notice = (TextView) shelf.findViewById(R.id.txt_download_num_title);
		to_shelf.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Util.hidekeyboard();// 隐藏软键盘
				Activity act = getCurrentActivity();
				// The ranking tab is itself an ActivityGroup, so its own current activity is
				// taken; the cast to BaseActivity below assumes every other tab's activity is one.
				if (act instanceof BillboardActivity) {
					ActivityGroup group = (ActivityGroup) act;
					act = group.getCurrentActivity();
				}
				storeActivity = (BaseActivity) act;
				// The shelf is refreshed before it is made visible.
				bookShelf.refreshViewChangeMode();
				LogicFace.getInstance().needShowProgress = true;
				store.setVisibility(View.INVISIBLE);
				shelf.setVisibility(View.VISIBLE);
			}
		});
		to_setting = (Button) store.findViewById(R.id.btn_setting);
		to_setting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(HomeActivity.this, SettingActivity.class);
				// Both settings buttons use request code 0; onActivityResult only looks at the
				// result code.
				HomeActivity.this.startActivityForResult(intent, 0);
			}
		});
		product_to_setting = (Button) store
				.findViewById(R.id.product_btn_setting);
		product_to_setting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(HomeActivity.this, SettingActivity.class);
				HomeActivity.this.startActivityForResult(intent, 0);
			}
		});
		to_download = (Button) store.findViewById(R.id.btn_downloadall);
		product_title = (RelativeLayout) store
				.findViewById(R.id.product_title_lay);
		other_title = (RelativeLayout) store
				.findViewById(R.id.father_lay);
	}

	public void initTabhost() {
		TextView textview;

		TabHost tabHost = (TabHost) store.findViewById(R.id.tabhost_approval);
		// Setup with the local activity manager is needed because each tab's content is an Intent
		// that starts an embedded activity.
		tabHost.setup(this.getLocalActivityManager());
		tabHost.setOnTabChangedListener(this);

		// Each tab follows the same steps: inflate an indicator layout, set its tab_label text,
		// and add a spec whose content launches an activity; tags run from "tab1" to "tab5".
		layout1 = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.recommend_menu, null);
		textview = (TextView) layout1.findViewById(R.id.tab_label);
		textview.setText(getString(R.string.menu_command));
		tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator(layout1)
				.setContent(new Intent(this, RecommActivity.class)));

		layout2 = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.paihang_menu, null);
		textview = (TextView) layout2.findViewById(R.id.tab_label);
		textview.setText(getString(R.string.menu_paihang));
		tabHost.addTab(tabHost.newTabSpec("tab2").setIndicator(layout2)
				.setContent(new Intent(this, BillboardActivity.class)));

		layout3 = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.sort_menu, null);
		textview = (TextView) layout3.findViewById(R.id.tab_label);
		textview.setText(getString(R.string.menu_fenlei));
		tabHost.addTab(tabHost.newTabSpec("tab3").setIndicator(layout3)
				.setContent(new Intent(this, SortActivity.class)));

		layout4 = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.search_menu, null);
		textview = (TextView) layout4.findViewById(R.id.tab_label);
		textview.setText(getString(R.string.menu_search));
		tabHost.addTab(tabHost.newTabSpec("tab4").setIndicator(layout4)
				.setContent(new Intent(this, SearchActivity.class)));

		// 我的书屋（云端书架），其标题栏为 product_title_lay
		LinearLayout layout5 = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.more_menu, null);
		textview = (TextView) layout5.findViewById(R.id.tab_label);
		textview.setText(getString(R.string.menu_more));
		tabHost.addTab(tabHost.newTabSpec("tab5").setIndicator(layout5)
				.setContent(new Intent(this, ProductActivity.class)));

		// The recommendation tab "tab1" is shown first.
		tabHost.setCurrentTabByTag("tab1");

		// This static is what onResume checks to avoid building the tabs twice.
		FusionCode.tabHost = tabHost;
		// The bar has no height until it is laid out, so it is read after the layout pass.
		layout1.post(new Runnable() {
			public void run() {
				LogicFace.tabMenuHeight = layout1.getHeight();
			}
		});

		LogicFace.isBookCityClicked = true;

		LogicFace.getInstance().needShowProgress = false;
		// Building the tabs also switches the screen to the store, hiding the shelf.
		shelf.setVisibility(View.INVISIBLE);
		store.setVisibility(View.VISIBLE);
		Util.hidekeyboard();
		// A missing network only shows a notice; setup still goes on to message
		// secondRequestHandler.
		if (!Util.isNetworkAvailable(LogicFace.currentActivity)) {
			DialogUtil.showNetWorkConfirm(R.string.tip_no_network);
		}
		LogicFace.getInstance().secondRequestHandler.sendEmptyMessage(0);
	}

	public void onTabChanged(String tabId) {
		// Selecting any tab other than "tab3" while LogicFace.fromAd is set clears it together
		// with isFromCommment and isFromBook; staying on "tab3" keeps them. A garbage collection
		// is requested on every switch.
		if (!tabId.equals("tab3") && LogicFace.fromAd) {
			LogicFace.fromAd = false;
			LogicFace.isFromCommment = false;
			LogicFace.isFromBook = false;
		}
		System.gc();
	}

	public void showLoginDialog() {
		// Created lazily once and reused, with LogicFace.currentActivity as its context and this
		// activity as listener.
		if (loginDialog == null) {
			loginDialog = new LoginDialog(LogicFace.currentActivity, this,
					R.style.custom_dialog);
		}
		loginDialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Arrow keys fall into the empty cases and return true, so they are consumed without
		// reaching the superclass.
		boolean isProcessed = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_DOWN:
			break;
		case KeyEvent.KEYCODE_BACK:
			// Back first returns from shelf to store, then from store asks to exit; only when
			// neither view is visible does default handling run.
			if (shelf.getVisibility() == View.VISIBLE) {
				LogicFace.getInstance().needShowProgress = true;
				shelf.setVisibility(View.INVISIBLE);
				store.setVisibility(View.VISIBLE);
			} else if (store.getVisibility() == View.VISIBLE) {
				showExitDialog();
			} else {
				isProcessed = super.onKeyDown(keyCode, event);
			}
			break;
		default:
			isProcessed = super.onKeyDown(keyCode, event);
			break;
		}
		return isProcessed;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return super.dispatchKeyEvent(event);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogicFace.currentActivity = this;
		// Branches on the result code, not the request code, so any child that sets one of these
		// codes triggers its action.
		switch (resultCode) {
		// 9002 registers the shelf's date handler before asking for the timestamp, so the reply
		// has a receiver.
		case 9002:
			GetTimestampManager.getInstance().registerHandler(
					bookShelf.fav.dateHandler);
			GetTimestampManager.getInstance().getDateProgress();
			break;
		case 9003:
			showLoginDialog();
			break;
		// 9000 acts on LogicFace.tempItem: a book already on the shelf (position other than -1) is
		// opened at 0, otherwise it is downloaded when the network is up.
		case 9000:
			bookShelf.favWindow.dismiss();
			BuyedListItem temItem = LogicFace.tempItem;

			int position = BookShelfManager.getInstance().getAddBookPositon(
					temItem.book_id);

			if (position != -1) {
				bookShelf.readBook(0, temItem.book_id);
			} else {
				if (!Util.isNetworkAvailable(LogicFace.currentActivity)) {
					DialogUtil.showNetWorkConfirm(R.string.tip_no_network);
					// Leaving here skips the reset of LogicFace.tempItem below, so the item stays
					// set.
					break;
				}
				BookShelfLogic.getInstance().startDownloadTask(
						bookShelf.shelfHandler, temItem.book_id, temItem.name,
						temItem.category, temItem.author, 0,
						temItem.free, temItem.cover, temItem.mediaType);
				// need_jump chooses between switching to the shelf in store mode and only showing
				// a toast.
				if (LogicFace.getInstance().need_jump) {
					LogicFace.getInstance().needShowProgress = true;
					store.setVisibility(View.INVISIBLE);
					shelf.setVisibility(View.VISIBLE);
					bookShelf.showYBorLocal(R.id.btn_store_mode);
				} else {
					ToastUtil.showShotToast(R.string.shop_download_tip);
				}
			}
			LogicFace.tempItem = null;

			break;
		case 9001:
			// 9001 imports a local file; the result Intent must carry "filepath".
			String filepath = data.getStringExtra("filepath");
			boolean isBookexist = false;
			String md5 = Util.getFileMD5(filepath);
			// The file's MD5 is compared with every local book; a match stops the import and shows
			// the local list.
			for (int i = BookShelfManager.getInstance().localBookNodes.size() - 1; i >= 0; i--) {
				MyBookNode tempBookNode = BookShelfManager.getInstance().localBookNodes
						.get(i);
				if (md5.equals(tempBookNode.md5)) {
					isBookexist = true;
					break;
				}
			}
			if (isBookexist) {
				ToastUtil.showLongToast(R.string.tip_book_exist);
				bookShelf
						.showYBorLocal(R.id.btn_local_mode);
				break;
			}
			// A new local book takes the id returned by getMinBookId.
			String bookId = BookShelfManager.getInstance().getMinBookId();
			String[] partsStrings = Util.split2(filepath, "/");
			// The last "/" segment is the file name; when it contains one of the three extension
			// constants it is cut at the last dot, so "a.b.ext" gives "a.b", otherwise the whole
			// name is kept.
			String filename = partsStrings[partsStrings.length - 1];
			String bookName;
			if (filename.indexOf(FusionCode.FILE_TXT) != -1
					|| filename.indexOf(FusionCode.FILE_EPUB) != -1
					|| filename.indexOf(FusionCode.FILE_HTML) != -1) {
				bookName = filename.substring(0, filename.lastIndexOf("."));
			} else {
				bookName = filename;
			}
			String author = getString(R.string.unknown);
			String category = getString(R.string.unknown);
			MyBookNode bookNode = new MyBookNode();
			bookNode.bookId = bookId;
			bookNode.bookName = bookName;
			bookNode.catid = category;
			bookNode.timeStatus = System.currentTimeMillis();
			bookNode.authorName = author;
			bookNode.coverPath = "";
			bookNode.md5 = md5;
			// The type is chosen by endsWith, unlike the contains test above; txt and html are
			// read in place with status 18 and message 339, while epub gets status 3, an install
			// path from its id and message 312 carrying the node. A name matching none adds no
			// book, yet the local list is still shown.
			if (filename.endsWith(FusionCode.FILE_TXT)) {
				bookNode.status = 18;
				bookNode.installPath = filepath;
				bookNode.savePath = filepath;
				// Encoding is detected from the txt file, whereas html is fixed to "utf-8".
				bookNode.encodeType = EncodingDetect.getJavaEncode(filepath);
				BookShelfLogic.getInstance().addBookToTop(bookNode,
						1);
				bookShelf.shelfHandler.sendEmptyMessage(339);
			} else if (filename.endsWith(FusionCode.FILE_EPUB)) {
				bookNode.status = 3;
				bookNode.installPath = LogicFace.getInstance()
						.getInstallPathById(bookId);
				bookNode.savePath = filepath;
				bookNode.msgHandler = bookShelf.shelfHandler;
				BookShelfLogic.getInstance().addBookToTop(bookNode,
						1);
				bookShelf.shelfHandler.sendMessage(bookShelf.shelfHandler
						.obtainMessage(312, bookNode));
			} else if (filename.endsWith(FusionCode.FILE_HTML)) {
				bookNode.status = 18;
				bookNode.installPath = filepath;
				bookNode.savePath = filepath;
				bookNode.encodeType = "utf-8";
				BookShelfLogic.getInstance().addBookToTop(bookNode,
						1);
				bookShelf.shelfHandler.sendEmptyMessage(339);
			}
			bookShelf.showYBorLocal(R.id.btn_local_mode);
			break;
		}
	}

	/**
	 * 显示退出对话框
	 * 
	 */
	public void showExitDialog() {
		if (exitDialog == null) {
			exitDialog = new ExitDialog(LogicFace.currentActivity, this,
					R.style.custom_dialog);
		}
		exitDialog.show();

	}

	/**
	 * 是否退出程序
	 */
	public void onExitClick(boolean exitValue) {
		if (exitValue) {
			exitDialog.dismiss();
			// Both book lists are walked from the end, and each node still downloading is passed
			// to onFailedTask before network and upload work is stopped.
			if (BookShelfManager.getInstance().ybBookNodes.size() != 0) {
				MyBookNode bookNode;
				for (int i = BookShelfManager.getInstance().ybBookNodes.size() - 1; i >= 0; i--) {
					bookNode = BookShelfManager.getInstance().ybBookNodes
							.get(i);
					if (bookNode.isDownloading2()) {
						BookShelfManager.getInstance().onFailedTask(bookNode);
					}
				}
			}
			if (BookShelfManager.getInstance().localBookNodes.size() != 0) {
				MyBookNode bookNode;
				for (int i = BookShelfManager.getInstance().localBookNodes
						.size() - 1; i >= 0; i--) {
					bookNode = BookShelfManager.getInstance().localBookNodes
							.get(i);
					if (bookNode.isDownloading2()) {
						BookShelfManager.getInstance().onFailedTask(bookNode);
					}
				}
			}
			HttpObservable.getInstance().noyifyHttp(2);
			UploadManager.getInstance().cancle();
			System.gc();
			// Embedded tab activities are removed and the database closed before finish; onDestroy
			// then ends the process because isKilled is false here.
			getLocalActivityManager().removeAllActivities();

			if (LogicFace.db != null)
				LogicFace.db.closeDB();
			finish();
		} else {
			// Declining only closes the dialog.
			exitDialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (!isKilled) {
			// Reached only after a normal finish; the restart branch sets isKilled so the newly
			// started Main keeps running.
			System.exit(0);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (isKilled)
			return;
		// Pairs with the StatService call in onResume and is skipped in the restart case likewise.
		StatService.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (isKilled)
			return;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// A bundle saved here later sends onCreate into its restart branch.
		SavePower.getInstance().SaveActivity(outState, true);
	}

	@Override
	public void onLoginClick(String name, String pwd) {
		// The dialog stays open when Util.check rejects the input; on success only the
		// isClickLogin flag is set here.
		if (Util.check(name, pwd)) {
			FusionCode.isClickLogin = true;
			loginDialog.dismiss();
		}
	}

	@Override
	public void onRegistClick() {
		loginDialog.dismiss();
		Intent it = new Intent();
		it.setClass(this, RegistActivity.class);
		startActivity(it);
	}

}
