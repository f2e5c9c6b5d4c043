/*
 * Startup screen: onCreate starts system init through initHandler and runs run() on a worker
 * thread, which starts the ad report and, when there is no user_info, the active-user report. Four
 * flags track these steps plus initOk, and whichever handler or posted runnable sees all four set
 * sends message 0 to handler after one second. handler then schedules the config reload timer,
 * derives screen heights from the laid-out anchor view, opens HomeActivity and finishes this
 * activity.
 */
package com.milelio.syb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.Toast;

import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.logic.bookstore.SystemInitManager;
import com.milelio.syb.logic.report.ReportManager;
import com.milelio.syb.service.database.FileHelper;
import com.milelio.syb.service.requestImp.report.ReportActiveUserRequest;
import com.milelio.syb.ui.activity.HomeActivity;
import com.milelio.syb.util.DialogUtil;
import com.milelio.syb.util.Util;

@SuppressLint( { "HandlerLeak", "ShowToast" })
public class Main extends Activity implements Runnable {
	boolean initOk;//系统初始化完毕
	boolean reportOk;//ad上报完毕
	boolean init_system;
	boolean init_ad_report;
	boolean init_activeuser_report;
	public TextView textView_anchor;
	// Makes the transition run only once even if message 0 arrives more than once.
	boolean hasSend;

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (!hasSend) {
				hasSend = true;
				// 删除历史AD上报文件,如果已经上报
				if (reportOk) {
					ReportManager.getInstance().deleteAdReport(false);
				}

				// 开启定时器 (定时刷新系统配置)
				LogicFace.switch_timer.schedule(SystemInitManager.getInstance().getTask(), 
						SystemInitManager.getInstance().getSwictNode().getReloadConfigStamp());

				Util.getStatusHeight(Main.this);
				// getBottom() stays 0 until the anchor is laid out, and in that case the heights
				// keep their earlier values. Example: bottom 1200 and statusHeight 50 give
				// fullScreenHeight 1250, screenHeight_statusBar 1200 and storeHeight 1250; on a
				// Kindle Fire, fullScreenHeight and screenHeight then become 1300 while
				// storeHeight stays 1250.
				if (textView_anchor.getBottom() > 0) {
					LogicFace.screenHeight = textView_anchor.getBottom() + LogicFace.statusHeight;
					LogicFace.fullScreenHeight = textView_anchor.getBottom() + LogicFace.statusHeight;
					// Overwrites the earlier assignment to screenHeight with the same sum.
					LogicFace.screenHeight = LogicFace.fullScreenHeight;
					LogicFace.screenHeight_statusBar = LogicFace.fullScreenHeight - LogicFace.statusHeight;

					LogicFace.storeHeight = LogicFace.screenHeight;
					if ("Kindle Fire".equals(LogicFace.model)) // kindle 特殊处理
					{
						// for kindle fire ,加入此值纠正
						LogicFace.fullScreenHeight += LogicFace.statusHeight;
						LogicFace.screenHeight += LogicFace.statusHeight;
					}
				}
				Intent i = new Intent();
				i.setClass(Main.this, HomeActivity.class);
				startActivity(i);
				LogicFace.doStart = true;
				finish();
			}
		}
	};

	Handler initHandler = new Handler() {
		public void handleMessage(Message msg) {
			int id = msg.what;
			Object obj = msg.obj;
			switch (id) {
			// Only what == 300 hands obj to doInit; any other message still marks system init
			// done.
			case 300:
				SystemInitManager.getInstance().doInit(obj);
				break;
			default:
				break;
			}
			init_system = true;
			if (init_ad_report && init_activeuser_report && initOk) {
				handler.sendEmptyMessageDelayed(0, 1000);
			}
		}
	};

	Handler AdReportHandler = new Handler() {
		public void handleMessage(Message msg) {
			int id = msg.what;
			Object obj = msg.obj;
			switch (id) {
			case 300:
				reportOk = ReportManager.getInstance().parseAdReport(obj);
				break;
			default:
				break;
			}
			init_ad_report = true;
			if (init_system && init_activeuser_report && initOk) {
				handler.sendEmptyMessageDelayed(0, 1000);
			}
		}
	};

	Handler ActiveUserHandler = new Handler() {
		public void handleMessage(Message msg) {
			int id = msg.what;
			// Every message, whatever its what, marks the active-user report done.
			switch (id) {
			default:
				init_activeuser_report = true;
				if (init_system && init_ad_report && initOk) {
					handler.sendEmptyMessageDelayed(0, 1000);
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogicFace.currentActivity = this;

		// Without an SD card only the dialog is shown: no layout is set, no init starts, and
		// textView_anchor stays null.
		if (!FileHelper.isExistSD(this)) {
			LogicFace.sdCardIsExist = false;
			DialogUtil.confirmDialogKill(this, R.string.tip_sdcard);
		} else {
			setContentView(R.layout.main);
			LogicFace.getInstance().netHandler = new Handler() {
				public void handleMessage(Message msg) {
					DialogUtil.showNetWorkConfirm(R.string.tip_no_network);
				}
			};
			SystemInitManager.getInstance().init(initHandler);
			new Thread(this).start();
			LogicFace.myToast = Toast.makeText(LogicFace.currentActivity, "", Toast.LENGTH_SHORT);
			textView_anchor = (TextView) findViewById(R.id.text_anchor);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes every key, Back included, so the startup screen cannot be left by keys.
		return true;
	}

	@Override
	public void run() {
		LogicFace.getInstance().init(this);
		// A true result marks the ad report done without waiting for AdReportHandler. A false one
		// is not written, as AdReportHandler may already have set the flag.
		if (ReportManager.getInstance().sendAdReport(null, AdReportHandler)) {
			init_ad_report = true;
		}
		// A known user skips the request, and the report counts as done at once.
		if (LogicFace.user_info == null) {
			ReportActiveUserRequest request = new ReportActiveUserRequest();
			request.setHandler(ActiveUserHandler);
			request.getJSONResponse();
		} else {
			init_activeuser_report = true;
		}

		// Posting to handler sets initOk on the main thread, the same thread on which the other
		// handlers check the flags.
		handler.post(new Runnable() {
			public void run() {
				initOk = true;
				if (init_system && init_ad_report && init_activeuser_report) {
					handler.sendEmptyMessageDelayed(0, 1000);
				}
			}
		});
	}
}
