/*
 * Collects a feedback message, submits it through FeedBackManager, and reacts to the reply that
 * the manager sends to this screen's handler. A fresh start registers the handler with the manager
 * once. The send button starts a request. handleMessage turns each result code into a toast and
 * then closes the manager's progress dialog.
 */
package com.milelio.syb.ui.activity.more;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.milelio.syb.R;
import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.logic.SavePower;
import com.milelio.syb.logic.setting.FeedBackManager;
import com.milelio.syb.util.ToastUtil;

/**
 * 功能：意见反馈
 */
public class FeedBackActivity extends Activity {

	EditText content; //反馈内容
	Button commit;    //提交
	
	/**
	 * Result codes: 300 carries a reply whose payload doFeedBack judges, while 500 and 520 are
	 * both treated as a connection timeout.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			int what = msg.what;
			Object object = msg.obj;
			switch (what) {
			case 300:
				boolean isSuccess = FeedBackManager.getInstance().doFeedBack(
						object);
				if (isSuccess) {
					ToastUtil.showShotToast(R.string.send_message_success);
					// Only a successful send closes the screen, so after a failure the typed text
					// stays for another try.
					finish();
				} else {
					ToastUtil.showShotToast(R.string.send_message_fail);
				}

				break;
			case 500:
			case 520:

				// The timeout toast appears only while this activity is the one last resumed,
				// because onResume sets activityForToastShow.
				if (LogicFace.activityForToastShow instanceof FeedBackActivity) {
					ToastUtil.showShotToast(R.string.connect_timeout);
				}
				break;
			default:
				break;
			}

			// Runs after every code, including unknown ones, so the progress dialog does not stay
			// open.
			FeedBackManager.getInstance().closeProgressDialog();

		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.feed_back);
		// 由系统重建时直接关闭
		if (savedInstanceState != null) {
			// A recreated instance finishes at once, so only a fresh start sets currentActivity
			// and registers the handler.
			finish();
		} else {

			LogicFace.currentActivity = FeedBackActivity.this;
			initView();
			FeedBackManager.getInstance().registerHandler(handler);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		LogicFace.activityForToastShow = this;
		LogicFace.currentActivity = this;
	}
	
	/**
	 * 功能：初始化控制
	 * 参数：无
	 * 返回：无
	 */
	private void initView() {
		content = (EditText) findViewById(R.id.edit_msg);
		commit = (Button) findViewById(R.id.btn_send);
		commit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String data;
				data=content.getText().toString().trim();
				// Input that is empty after trimming is not sent; a warning toast is shown
				// instead.
				if(data.length()>0){
					FeedBackManager.getInstance().sendMessage("test", data);
				}else{
					ToastUtil.showShotToast(R.string.feed_back_error);
				}

			}
		});

	}

	/** 保存当前界面状态 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		SavePower.getInstance().SaveActivity(outState, true);
	}
}
