/*
 * Edits the text of one comment and returns it to the caller through setResult, with a result code
 * for the outcome. The code is 9004 for new text when no "comment" extra was given, and 9005 when
 * the prefilled text was changed. It is 9007 when the prefilled text was left as it was, and 9006
 * on cancel or back. Codes 9006 and 9007 return an empty comment. onResume applies the book-page
 * brightness, and onPause and onStop restore the normal brightness unless the screen is leaving
 * through back().
 */
package com.milelio.syb.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.milelio.syb.R;
import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.logic.SavePower;
import com.milelio.syb.util.ToastUtil;
import com.milelio.syb.util.Util;

/**
 * 书评评论页面
 */
public class BookselectCommentActivity extends Activity implements View.OnClickListener {

	private EditText editText_comment;
	private Button button_cancle, button_finish;
	/**
	 * Stays null when the intent has no "comment" extra; that null is what marks the text as new
	 * (9004) rather than an edit (9005 or 9007).
	 */
	private String defaultContent = null;
	/**
	 * Set by back() just before finish, so the pause and stop that follow skip
	 * setBrightnessOutOfBookpage.
	 */
	private boolean isBack = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bookselect_comment_layout);
		if (savedInstanceState != null) {
			finish();
		} else {
			initView();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		LogicFace.currentActivity = this;
		// Cleared on every resume, so any later pause that does not come through back() still
		// restores normal brightness.
		isBack = false;
		Util.setBrightnessInBookpage();	
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (!isBack)
		    Util.setBrightnessOutOfBookpage();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if (!isBack)
	        Util.setBrightnessOutOfBookpage();
	}

	private void initView() {
		if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("comment"))
			defaultContent = getIntent().getExtras().getString("comment");
		button_cancle = (Button) findViewById(R.id.button_cancle);
		button_finish = (Button) findViewById(R.id.button_finish);
		editText_comment = (EditText) findViewById(R.id.editText_comment);
		if (defaultContent != null)
			editText_comment.setText(defaultContent);
		button_cancle.setOnClickListener(this);
		button_finish.setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key reports a cancel (9006), and the event is still passed on to super.
			back("", 9006);
		}
		return super.onKeyDown(keyCode, event);
	}

	private void back(String comment, int flag) {
		Intent intent = new Intent();
		setResult(flag, intent.putExtra("comment", comment));
		isBack = true;
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_cancle: {
			Util.hidekeyboard();
			back("", 9006);
		}
			break;
		case R.id.button_finish: {
			Util.hidekeyboard();
			// Only an exactly empty string is refused; text of spaces alone passes and is
			// returned.
			if ("".equals(editText_comment.getText().toString())) {
				ToastUtil.showShotToast(R.string.reading_tip_comment);
			} else {
				// Example: prefilled "abc" edited to "abcd" returns 9005 with "abcd", while
				// leaving "abc" unchanged returns 9007 with an empty string.
				if(defaultContent == null){
					back(editText_comment.getText().toString(), 9004);
				} else {
					if (defaultContent != null) {
						if (!defaultContent.equals(editText_comment.getText().toString()))
							back(editText_comment.getText().toString(), 9005);
						else
							back("",9007);
					}
				}
			}
		}
			break;
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		SavePower.getInstance().SaveActivity(outState, true);
	}
}
