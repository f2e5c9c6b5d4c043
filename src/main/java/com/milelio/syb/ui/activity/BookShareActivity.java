/*
 * Composes a post that quotes book text and sends it to one of four share targets, chosen by the
 * type field (1 to 4). Tapping a target button highlights it, sets type, and re-sets the text,
 * which triggers the TextWatcher to recount the remaining characters under that target's rule.
 * sendWBMessage checks the network and the character limit, then passes content plus a fixed
 * suffix to the matching client class with listeners from WeiBoLogic. WeiBoLogic sends messages
 * back through changeNickNameHandler to refresh the account name, send again, or close the screen.
 */
package com.milelio.syb.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.milelio.syb.R;
import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.logic.SavePower;
import com.milelio.syb.logic.model.share.ShareAccount;
import com.milelio.syb.logic.setting.SettingManager;
import com.milelio.syb.logic.setting.WeiBoLogic;
import com.milelio.syb.login.kaixin.Kaixin;
import com.milelio.syb.login.renren.Renren;
import com.milelio.syb.login.sina.SinaWeibo;
import com.milelio.syb.login.tt.TengXunWeibo;
import com.milelio.syb.util.DialogUtil;
import com.milelio.syb.util.ToastUtil;
import com.milelio.syb.util.Util;

public class BookShareActivity extends Activity implements View.OnClickListener{
	private Button btn_kx;   	//开心网按钮
	private Button btn_rr; 		//人人网按钮
	private Button btn_xl; 		//新浪微博按钮
	private Button btn_tx; 		//腾讯微博按钮
	private Button btn_cancle;	//取消按钮
	private Button btn_send;	//发送按钮
	
	private TextView  textView_left;		//剩余字数
	private TextView  textView_nickname;	//分享账户名字；
	private EditText  editText_content;		//编辑框
	
	private String content;
	/**
	 * Share target: 1 SinaWeibo (the default, highlighted in initView), 2 TengXunWeibo, 3 Renren,
	 * 4 Kaixin; it picks the counting rule and the branch in sendWBMessage.
	 */
	private int type = 1;		//分享方式
	private boolean isBack = false;
	/**
	 * Characters left after content plus addedString; it goes negative when the text is too long,
	 * and sendWBMessage then refuses to send.
	 */
	private int currentCount = 140;
	private String leftString;
	private String addedString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bookselect_share_layout);
        
        SettingManager.getInstance().setTokenData();
        // A recreated instance closes instead of restoring its state.
        if (savedInstanceState != null) {
			finish();
		} else {
	        initView();
			getBundleData(getIntent());
			initData();
		}
    }
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		LogicFace.currentActivity = this;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		LogicFace.currentActivity = this;
		isBack = false;
		Util.setBrightnessInBookpage();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (!isBack) {
			Util.setBrightnessOutOfBookpage();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if (!isBack) {
		    Util.setBrightnessOutOfBookpage();
		}
	}
	
	private void initView(){
		// Registered first, so replies from WeiBoLogic reach this screen while it is open.
		WeiBoLogic.getInstance().registerHandler(changeNickNameHandler);
        leftString = getText(R.string.reading_wordsleft).toString();
        addedString = getText(R.string.reading_wb_from).toString();	//追加内容
		btn_kx = (Button) findViewById(R.id.button_wb_kx);
		btn_rr = (Button) findViewById(R.id.button_wb_rr);
		btn_xl = (Button) findViewById(R.id.button_wb_xl);
		btn_tx = (Button) findViewById(R.id.button_wb_tx);
		btn_cancle = (Button) findViewById(R.id.button_cancle);
		btn_send = (Button) findViewById(R.id.button_send);
		btn_kx.setOnClickListener(this);
		btn_rr.setOnClickListener(this);
		btn_tx.setOnClickListener(this);
		btn_xl.setOnClickListener(this);
		btn_cancle.setOnClickListener(this);
		btn_send.setOnClickListener(this);
		// For one fixed value of LogicFace.channel, the type 4 button is hidden.
		if ("\u4e09\u661f".equals(LogicFace.channel)) {
			btn_kx.setVisibility(View.GONE);
		} 
		btn_xl.setBackgroundResource(R.drawable.sina_pre);
		textView_left = (TextView) findViewById(R.id.textview_share_left);
		textView_nickname = (TextView) findViewById(R.id.textview_username);
		editText_content = (EditText) findViewById(R.id.editText_content);
		editText_content.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
				content = s.toString();
				String tempContent = content + addedString;
				// For types 1, 3 and 4, each multi-byte character costs one unit and each pair of
				// single-byte characters costs one. For example, with addedString left out, "ab"
				// plus one multi-byte character gives 140 - 1 - 1 = 138.
				if (type != 2) {
					// 非腾讯微博：非单字节字符计一个字，两个单字节字符计一个字
					currentCount = 140;
					int zmAdd = 0;
					for (int i = tempContent.length() - 1; i >= 0; i--) {
						// A negative first byte under the default charset marks a character
						// outside single-byte ASCII.
						if (tempContent.substring(i, i + 1).getBytes()[0] < 0) {
							currentCount--;
						} else {
							zmAdd++;
							if (zmAdd >= 2) {
								currentCount--;
								zmAdd = 0;
							}
						}
					} 
					// An unpaired single-byte character left over when the count is exactly 0
					// pushes it to -1, so text just past the limit is still refused.
					if (currentCount == 0 && zmAdd == 1) {
						currentCount--;
					}
				} else {
					// Type 2 allows 240 and counts every character as one.
					currentCount = 240;
					currentCount = currentCount - tempContent.length();
				}
				
				textView_left
						.setText(leftString.replace("###", currentCount + ""));
			}
		});
	}
	
	private void getBundleData(Intent intent) {
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			content = bundle.getString("content");
		}
	}
	
	private void initData() {
		editText_content.setText(content);
		textView_left.setText(leftString.replace("###", currentCount + ""));
		setNickName(type);
	}
	/**
	 * 设置昵称
	 * @param type
	 */
	@SuppressWarnings("unchecked")
	private void setNickName(int type) {
		// Takes the first bound account whose numeric type equals the selected type; if none
		// matches, the "not bound" text shows.
		int len = SettingManager.getInstance().getAccounts().size();
    	ShareAccount tempAccount = null;
    	boolean hasBind = false;
    	for (int i = 0; i < len; i++) {
    		tempAccount = SettingManager.getInstance().getAccounts().get(i);
		    // Integer.parseInt throws if an account's type string is not a number.
		    if (type ==  Integer.parseInt(tempAccount.type)) {
			     hasBind = true;
			     break; 
		    }
    	}
    	if (hasBind && tempAccount != null) {
		    textView_nickname.setText(tempAccount.nick_name);
    	} else {
    		textView_nickname.setText(getText(R.string.reading_wb_nobind));
    	}
	}
	/**
	 * 发送信息
	 */
	private void sendWBMessage(){
		if(!Util.isNetworkAvailable(LogicFace.currentActivity)){
			DialogUtil.showNetWorkConfirm(R.string.tip_no_network);
		} else {
			// The limit is checked only after the network check passes.
			if (currentCount < 0) {
				ToastUtil.showLongToast(R.string.reading_wb_out);
			} else {
				switch (type) {
				case 1:
					SinaWeibo.getInstance().uploadMessage(
							BookShareActivity.this, 
							content + addedString, 
							WeiBoLogic.getInstance().sina_send_listener, 
							WeiBoLogic.getInstance().sina_listener, null);
					break;
				case 2: 
					TengXunWeibo.getInstance().uploadMessage(
							BookShareActivity.this, 
							content + addedString,
							WeiBoLogic.getInstance().tt_send_listener, 
							WeiBoLogic.getInstance().tengxun_listener, null);
					break;
				case 3:
					Renren.getInstance().uploadMessage(BookShareActivity.this, 
							content + addedString, 
							WeiBoLogic.getInstance().rr_send_listener, 
							WeiBoLogic.getInstance().renren_listener);
					break;
				case 4:
					Kaixin.getInstance().sendMessage(BookShareActivity.this, 
							WeiBoLogic.getInstance().kaixin_send_listener, 
							WeiBoLogic.getInstance().kaixin_listener, 
							content + addedString, null);
					break;
				}
			}	
		}
	}
	
	/**
	 * 控件响应处理
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.button_wb_xl:
			btn_xl.setBackgroundResource(R.drawable.sina_pre);
			btn_tx.setBackgroundResource(R.drawable.tencent_nor);
			btn_rr.setBackgroundResource(R.drawable.rr_nor);
			btn_kx.setBackgroundResource(R.drawable.happy_nor);
			type = 1;
			break;
		case R.id.button_wb_tx:
			btn_xl.setBackgroundResource(R.drawable.sina_nor);
			btn_tx.setBackgroundResource(R.drawable.tencent_pre);
			btn_rr.setBackgroundResource(R.drawable.rr_nor);
			btn_kx.setBackgroundResource(R.drawable.happy_nor);
			type = 2;
			break;
		case R.id.button_wb_rr:
			btn_xl.setBackgroundResource(R.drawable.sina_nor);
			btn_tx.setBackgroundResource(R.drawable.tencent_nor);
			btn_rr.setBackgroundResource(R.drawable.rr_pre);
			btn_kx.setBackgroundResource(R.drawable.happy_nor);
			type = 3;
			break;
		case R.id.button_wb_kx:
			btn_xl.setBackgroundResource(R.drawable.sina_nor);
			btn_tx.setBackgroundResource(R.drawable.tencent_nor);
			btn_rr.setBackgroundResource(R.drawable.rr_nor);
			btn_kx.setBackgroundResource(R.drawable.happy_pre);
			type = 4;
			break;
		case R.id.button_cancle:
			Util.hidekeyboard();
			isBack = true;
			finish();
			break;
		case R.id.button_send:
			Util.hidekeyboard();
			sendWBMessage();
			break;
		}
		// Re-setting the same text fires afterTextChanged, which recounts currentCount under the
		// newly selected type's rule; the nickname is then refreshed for that type.
		editText_content.setText(content);
		setNickName(type);
	}
	
	/**
	 * 处理微博返回的消息：刷新昵称、发送或关闭页面
	 */
	private Handler changeNickNameHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 0 refreshes the nickname, 1 tries sending again, and 2 hides the keyboard and closes
			// the screen.
			switch (msg.what) {
			case 0:
				setNickName(type);
				break;
			case 1:
				sendWBMessage();
				break;
			case 2:
				Util.hidekeyboard();
				finish();
				break;
			}
		}
	};

    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back only marks isBack so onPause and onStop keep the in-book brightness; the
			// default handling still closes the screen.
			isBack = true;
		} 
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The bundle is passed to SavePower, and onCreate closes any instance recreated from it.
		SavePower.getInstance().SaveActivity(outState, true);
	}
}
