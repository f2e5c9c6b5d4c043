/*
 * Slides a tips panel up from the bottom of the screen, runs the image's frame animation, and
 * slides the panel back down before closing. initView queues two messages on tipsHandler. At 200
 * ms the image's AnimationDrawable is toggled, and at 1000 ms the click listeners are attached, so
 * taps during the entry slide do nothing. back() is reached from the Back key or a click on the
 * panel or image. It sets isBack, which keeps onPause and onStop from resetting brightness, and it
 * starts LogicFace's tips timer. onDestroy drops pending messages and stops the drawable.
 */
package com.milelio.syb.ui.activity;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.milelio.syb.R;
import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.logic.SavePower;
import com.milelio.syb.util.Util;

public class TipsActivity extends Activity implements View.OnClickListener {
	private RelativeLayout relativeLayout_tips;
	private ImageView imageView_tips;
	private AnimationDrawable draw = null;
	private boolean isBack = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tips);
		// A restored instance closes at once instead of rebuilding its views.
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
		// isBack is cleared on every resume, so brightness is reset again on later pauses until
		// back() runs.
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

	private void initView() {
		relativeLayout_tips = (RelativeLayout) findViewById(R.id.relative_tips);
		imageView_tips = (ImageView) findViewById(R.id.imageView_tips);
		tipsHandler.sendEmptyMessageDelayed(0, 200);
		// The panel starts one full screen height below its place and rises over 300 ms.
		// Fill-before holds it at that offset until the animation begins.
		TranslateAnimation ta = new TranslateAnimation(0, 0, LogicFace.screenHeight, 0);
		ta.setDuration(300);
		ta.setFillBefore(true);
		relativeLayout_tips.setAnimation(ta);
		relativeLayout_tips = (RelativeLayout) findViewById(R.id.relative_tips);
		imageView_tips = (ImageView) findViewById(R.id.imageView_tips);
		tipsHandler.sendEmptyMessageDelayed(1, 1000);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && !isBack) {
			back();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	public void back() {
		// The exit mirrors the entry. finish() waits for the animation to end, and fill-after
		// keeps the panel off screen in the meantime.
		TranslateAnimation ta = new TranslateAnimation(0, 0, 0, LogicFace.screenHeight);
		ta.setDuration(300);
		ta.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				finish();
			}
		});
		ta.setFillAfter(true);
		relativeLayout_tips.startAnimation(ta);
		// With isBack set, a second Back press during the 300 ms slide goes to super.onKeyDown
		// instead of starting another exit.
		isBack = true;
		LogicFace.getInstance().startTipsTimer();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.relative_tips:
		case R.id.imageView_tips:
			back();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		tipsHandler.removeCallbacksAndMessages(null);
		if (draw != null) {
			draw.stop();
			draw = null;
		}
	}

	private Handler tipsHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// The cast needs the image's drawable to be an AnimationDrawable. A running
				// animation is only stopped; otherwise it is stopped and then started.
				draw = (AnimationDrawable) imageView_tips.getDrawable();
				if (draw.isRunning()) {
					draw.stop();
				} else {
					draw.stop();
					draw.start();
				}
				break;
			case 1:
				// Listeners are attached only now, 1000 ms after initView, so a click can't call
				// back() while the panel is still sliding in.
				relativeLayout_tips.setOnClickListener(TipsActivity.this);
				imageView_tips.setOnClickListener(TipsActivity.this);
				break;
			}
		}
	};

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		SavePower.getInstance().SaveActivity(outState, true);
	}
}
