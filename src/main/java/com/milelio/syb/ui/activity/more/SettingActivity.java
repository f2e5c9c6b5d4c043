/*
 * Settings screen that shows the account, the reading-reminder interval, a push toggle and an
 * auto-jump toggle, with rows that open other screens. initData loads the push flag from shared
 * preferences and the rest from SettingManager's ShopSetInfo into the widgets and into jump_tag
 * and time_index. The push toggle saves at once and calls SetNotifyManager, whose reply reaches
 * handler. The auto-jump and interval choices only change fields, and these are written to
 * LogicFace and SettingManager when Back is pressed. Logging out through AccountDialog resets
 * shared login state.
 */
package com.milelio.syb.ui.activity.more;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.baidu.mobstat.StatService;
import com.milelio.syb.R;
import com.milelio.syb.logic.FusionCode;
import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.logic.SavePower;
import com.milelio.syb.logic.bookshelf.BookShelfManager;
import com.milelio.syb.logic.bookstore.AdvManager;
import com.milelio.syb.logic.bookstore.FavoriteManager;
import com.milelio.syb.logic.bookstore.GetBuyManager;
import com.milelio.syb.logic.bookstore.SetNotifyManager;
import com.milelio.syb.logic.bookstore.setting.ShopSetInfo;
import com.milelio.syb.logic.model.MyBookNode;
import com.milelio.syb.logic.model.report.AdReportItem;
import com.milelio.syb.logic.model.store.RecomAppItem;
import com.milelio.syb.logic.report.ReportManager;
import com.milelio.syb.logic.setting.SettingManager;
import com.milelio.syb.logic.upload.UploadManager;
import com.milelio.syb.service.http.HttpObservable;
import com.milelio.syb.ui.activity.HtmlActivity;
import com.milelio.syb.ui.activity.account.AccountActivity;
import com.milelio.syb.ui.activity.dialog.AccountDialog;
import com.milelio.syb.ui.activity.dialog.AccountDialogListener;
import com.milelio.syb.util.ToastUtil;
import com.milelio.syb.util.Util;

import java.util.List;

public class SettingActivity extends Activity implements AccountDialogListener {
	/**
	 * Created on the first showLookDialog and reused afterwards; onLookClick and onExitClick
	 * dismiss it and rely on it having been built there.
	 */
	private AccountDialog accountDialog = null;
	TextView account_show;
	TextView readtime_show;
	ToggleButton notify;
	ToggleButton jump;
	View recommand;
	View feedback;
	View about_us;
	View help;
	View mm_read;
	private View share_lay;
	private View read_tip_lay;
	private View account_lay;
	private ShopSetInfo info;
	/**
	 * True for a recreated instance that finished in onCreate; onPause and onResume check it so
	 * they skip stats and never touch account_show, which was never looked up.
	 */
	private boolean isKilled;
	/**
	 * Index into FusionCode.READTIPS for the reading reminder; it is kept in memory until Back
	 * saves it.
	 */
	private int time_index;
	/**
	 * Pending auto-jump choice; like time_index, it is stored only in onKeyDown.
	 */
	private boolean jump_tag;
	private Handler advHandler = new Handler() {
		public void handleMessage(Message msg) {
			int what = msg.what;
			Object object = msg.obj;
			switch (what) {
			case 300:
				List<RecomAppItem> data = AdvManager.getInstance()
						.parseRecomApp(object);
				// Only the first item of a non-empty list is reported; a null or empty result
				// sends nothing.
				if (data != null && data.size() > 0) {
					RecomAppItem mmRecomAppItem = data.get(0);
					AdReportItem temp = new AdReportItem();
					temp.user_id = FusionCode.use_id;
					temp.ads_id = mmRecomAppItem.id;
					temp.ip = Util.getLocalIpAddress();
					temp.ts = System.currentTimeMillis() + "";
					// Sent through sendMMClickReport with a null reply handler, so the result of
					// this report is never examined.
					temp.isRecomApp = false;
					ReportManager.getInstance().sendMMClickReport(temp, null);
				}
				break;
			case 500:
			case 520:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		// showLookDialog and showTimeChoiceDialog build their dialogs on
		// LogicFace.currentActivity, which onResume also keeps pointing at this screen.
		LogicFace.currentActivity = this;
		if (null != savedInstanceState) {
			isKilled = true;
			finish();
		} else {
			// Gives SetNotifyManager the handler whose 300, 500 and 520 branches close its
			// progress dialog and show the setStatus outcome.
			SetNotifyManager.getInstance().registerHandler(handler);
			initView();
			// initData sets the toggles before the checked-change listeners are attached below, so
			// loading saved state does not fire notify_listener and send a status request.
			initData();
			account_lay.setOnClickListener(accountListener);
			share_lay.setOnClickListener(shareListener);
			read_tip_lay.setOnClickListener(read_tipListener);
			notify.setOnCheckedChangeListener(notify_listener);
			jump.setOnCheckedChangeListener(download_listener);
			recommand.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent();
					it.setClass(SettingActivity.this,
							RecomAppActivity.class);
					SettingActivity.this.startActivity(it);
				}
			});
			mm_read.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The ad request and the page launch start together; advHandler only sends a
					// click report and never changes the screen.
					AdvManager.getInstance().getMMAdData(advHandler);
					Intent it = new Intent();
					it.setClass(SettingActivity.this,
							HtmlActivity.class);
					it.putExtra("url", FusionCode.MM_URL);
					SettingActivity.this.startActivity(it);
				}
			});
			feedback.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent();
					it.setClass(SettingActivity.this,
							FeedBackActivity.class);
					SettingActivity.this.startActivity(it);
				}
			});
			about_us.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent();
					it.setClass(SettingActivity.this,
							SettingMoreActivity.class);
					SettingActivity.this.startActivity(it);
				}
			});
			help.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(SettingActivity.this,
							HelpActivity.class));
				}
			});
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (isKilled) {
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paused only for a normal instance, matching onResume, which starts StatService under the
		// same condition.
		if (!isKilled) {
			StatService.onPause(this);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (isKilled) {
		}
	}

	// 保存Activity关闭时，需要统计的数据
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		SavePower.getInstance().SaveActivity(outState, true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogicFace.currentActivity = this;
		LogicFace.activityForToastShow = this;
		if (!isKilled) {
			StatService.onResume(this);
			if (FusionCode.hasLogin) {
				// Refreshed on every resume, so a login state changed on another screen shows up
				// here.
				account_show.setText(FusionCode.user.email);
			} else {
				account_show.setText(R.string.account_setting_tip);
			}
		}
	}

	private void initView() {
		TextView versionTextView = (TextView) findViewById(R.id.textview_version);
		// The "##" in the setting_version string is replaced by engine_version and ".0" is
		// appended; for example, a template "V##" with version "2.1" gives "V2.1.0".
		versionTextView.setText(getString(R.string.setting_version).replace(
				"##", LogicFace.engine_version)
				+ "." + "0");
		account_lay = findViewById(R.id.login_lay);
		share_lay = findViewById(R.id.share_lay);
		jump = (ToggleButton) findViewById(R.id.download_set);
		notify = (ToggleButton) findViewById(R.id.notify);
		read_tip_lay = findViewById(R.id.switch_bottom_lay);
		recommand = findViewById(R.id.other_top_lay);
		mm_read = findViewById(R.id.other_middle_zero_lay);
		feedback = findViewById(R.id.other_middle_one_lay);
		help = findViewById(R.id.other_middle_two_lay);
		about_us = findViewById(R.id.other_bottom_lay);
		account_show = (TextView) findViewById(R.id.account_setting_txt);
		readtime_show = (TextView) findViewById(R.id.time_setting_txt);
		// Each special channel hides some rows and moves the top-row background to the first row
		// still visible: the first channel keeps mm_read, the second hides mm_read too and keeps
		// feedback.
		if ("三星".equals(LogicFace.channel)) {// 仅此渠道使用
			recommand.setVisibility(View.GONE);
			mm_read.setBackgroundResource(R.drawable.setting_top);
		}
		if ("联通WO".equals(LogicFace.channel)) {
			mm_read.setVisibility(View.GONE);
			recommand.setVisibility(View.GONE);
			feedback.setBackgroundResource(R.drawable.setting_top);
		}
	}

	private void initData() {
		// A missing preference defaults to true, so push starts on when nothing has been saved.
		LogicFace.notifyOn = LogicFace.sPrefer.getBoolean("notify", true);
		if (LogicFace.notifyOn) {
			notify.setChecked(true);
		} else {
			notify.setChecked(false);
		}
		info = SettingManager.getInstance().getSetInfo();
		jump_tag = info.need_jump;
		if (info.need_jump) {
			jump.setChecked(true);
		} else {
			jump.setChecked(false);
		}
		time_index = info.read_tip;
		// Values 0 to 4 show the matching READTIPS label; any other value leaves the layout's
		// text, although time_index still holds the raw value.
		switch (info.read_tip) {
		case 0:
			readtime_show.setText(FusionCode.READTIPS[0]);
			break;
		case 1:
			readtime_show.setText(FusionCode.READTIPS[1]);
			break;
		case 2:
			readtime_show.setText(FusionCode.READTIPS[2]);
			break;
		case 3:
			readtime_show.setText(FusionCode.READTIPS[3]);
			break;
		case 4:
			readtime_show.setText(FusionCode.READTIPS[4]);
			break;
		default:
			break;
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			int what = msg.what;
			Object object = msg.obj;
			switch (what) {
			case 500:
			case 520:
				// Each reply closes the progress dialog first, whether it timed out or succeeded.
				SetNotifyManager.getInstance().closeProgressDialog();
				if (LogicFace.activityForToastShow instanceof SettingActivity) {
					ToastUtil.showShotToast(R.string.connect_timeout);
				}
				break;
			case 300:
				SetNotifyManager.getInstance().closeProgressDialog();
				// Unlike the timeout toast, the success and failure toasts show whichever screen
				// is in front.
				if (SetNotifyManager.getInstance().getResult(object)) { // 成功
					ToastUtil.showShotToast(R.string.setting_notify_success);
				} else {
					ToastUtil.showShotToast(R.string.setting_notify_fail);
				}
				break;
			}
		};
	};
	//登陆
	View.OnClickListener accountListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!FusionCode.hasLogin) {
				// When not logged in, result code 9003 goes to whatever started this activity, and
				// the screen closes.
				setResult(9003);
				finish();
			} else {
				showLookDialog();
			}
		}
	};
	//分享设置
	View.OnClickListener shareListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			LogicFace.getInstance().startActivity(SettingActivity.this, ShareSettingActivity.class, null, null);
		}
	};
	//回到书架设置
	View.OnClickListener read_tipListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showTimeChoiceDialog(time_index);
		}
	};
	//推送开关设置
	CompoundButton.OnCheckedChangeListener notify_listener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			
			// When Util.isClickAllowed returns false, the change is dropped: the button keeps its
			// new checked state, but no preference is written and no status is sent.
			if(!Util.isClickAllowed()){
				return;
			}
			if (isChecked) {
				// The preference is committed before the server request, so the local flag follows
				// the switch even if the request later fails.
				LogicFace.sPrefer.edit().putBoolean("notify", true).commit();
				SetNotifyManager.getInstance().setStatus("1");
			} else {
				LogicFace.sPrefer.edit().putBoolean("notify", false).commit();
				SetNotifyManager.getInstance().setStatus("0");
			}
		}
	};
	//自动跳转购买章节（已订阅） 开关设置
	CompoundButton.OnCheckedChangeListener download_listener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Only the field changes here; the value reaches SettingManager when Back is pressed.
			jump_tag = isChecked;
			if (isChecked) {
				ToastUtil.showShotToast(R.string.setting_download_jump_on);
			} else {
				ToastUtil.showShotToast(R.string.setting_download_jump_off);
			}
		}
	};
	private void showLookDialog() {
		if (accountDialog == null) {
			// The dialog calls back into this activity's onLookClick and onExitClick.
			accountDialog = new AccountDialog(LogicFace.currentActivity, this,
					R.style.custom_dialog);
		}
		// setName runs before every show, including when the dialog is reused.
		accountDialog.setName();
		accountDialog.show();
	}

	private void showTimeChoiceDialog(int index) {
		try {
			AlertDialog.Builder builder = null;
			builder = new AlertDialog.Builder(LogicFace.currentActivity)
					.setTitle(R.string.setting_time_title)
					.setSingleChoiceItems(FusionCode.READTIPS, index,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// The chosen index is stored and shown at once but saved only
									// when Back is pressed.
									time_index = which;
									readtime_show
											.setText(FusionCode.READTIPS[which]);
									dialog.dismiss();
								}
							});
			builder.setCancelable(true);
			builder.create().show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	//关闭时保存设置内容
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only Back key-down saves, copying both pending choices into LogicFace and into a new
		// ShopSetInfo for SettingManager; leaving through the account row's finish skips this.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			LogicFace.getInstance().need_jump = jump_tag;
			LogicFace.getInstance().tip_index = time_index;
			ShopSetInfo info = new ShopSetInfo();
			info.need_jump = jump_tag;
			info.read_tip = time_index;
			SettingManager.getInstance().addShopSetInfo(info);
		}
		return super.onKeyDown(keyCode, event);
	}
	//点击 查看账户 按钮
	@Override
	public void onLookClick() {
		// accountDialog exists here because only showLookDialog builds it and wires this listener.
		accountDialog.dismiss();
		Intent it = new Intent();
		it.setClass(this, AccountActivity.class);
		startActivity(it);
	}
	//点击 退出 按钮
	@Override
	public void onExitClick() {
		accountDialog.dismiss();
		account_show.setText(R.string.account_setting_tip);
		// Logging out clears the login flags, the user objects, favorites, saved settings and the
		// buy count, and resets use_id to "00000000"; product_req_id is incremented.
		FusionCode.hasLogin = false;
		FusionCode.isClickLogin = false;
		FusionCode.use_id = "00000000";
		FusionCode.user = null;
		LogicFace.collect_date = null;
		FavoriteManager.getInstance().clear();
		SettingManager.getInstance().removeInfo();
		LogicFace.user_info = null;
		GetBuyManager.getInstance().resetNum();
		LogicFace.getInstance().product_req_id++;
		LogicFace.getInstance().hasNobook = false;
		if (BookShelfManager.getInstance().localBookNodes.size() != 0) { // 进行下载的书籍需要置空
			// Walks localBookNodes from the end back to the start and passes each downloading book
			// to onFailedTask; walking backwards keeps the remaining indexes valid if entries are
			// removed.
			for (int i = BookShelfManager.getInstance().localBookNodes.size() - 1; i >= 0; i--) {
				MyBookNode bookNode = BookShelfManager.getInstance().localBookNodes
						.get(i);
				if (bookNode.isDownloading2())
					BookShelfManager.getInstance().onFailedTask(bookNode);
			}
		}
		// Observers are notified with code 2 only after the local state is cleared, and uploads
		// are cancelled last.
		HttpObservable.getInstance().noyifyHttp(2);//退出成功，发广播
		UploadManager.getInstance().cancle();
	}
}
