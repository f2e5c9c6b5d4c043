/*
 * Lists the four share sites and lets the user bind, unbind or rebind each one. Rows are built
 * from parallel resource arrays whose index plus one is the account type. Clicking a row with no
 * stored account starts WeiBoLogic.bind; otherwise a dialog offers unbind or change. Account data
 * comes from SettingManager.getAccounts, with setTokenData called at creation and after an unbind.
 * refresh redraws the labels on resume, after an unbind, and when message 0 reaches the handler
 * that onResume registers with WeiBoLogic.
 */
package com.milelio.syb.ui.activity.more;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.milelio.syb.R;
import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.logic.model.share.ShareAccount;
import com.milelio.syb.logic.setting.SettingManager;
import com.milelio.syb.logic.setting.WeiBoLogic;
import com.milelio.syb.logic.user.UserDBHelper;

/**
 * 功能：分享设置，绑定或解除新浪、腾讯、人人、开心的分享账号
 */
public class ShareSettingActivity extends Activity {

	/** 下标 + 1 即账号类型 */
	private static final int[] LAYS = { R.id.sina_lay, R.id.tt_lay, R.id.renren_lay, R.id.kaixin_lay };
	/**
	 * These arrays must keep the same order and length as LAYS, because onCreate and refresh index
	 * all of them with the same i.
	 */
	private static final int[] IMGS = { R.id.sina_img, R.id.tt_img, R.id.renren_img, R.id.kaixin_img };
	private static final int[] TXTS = { R.id.sina_txt, R.id.tt_txt, R.id.renren_txt, R.id.kaixin_txt };
	private static final int[] LOGOS = { R.drawable.sina_logo, R.drawable.tt_logo,
		R.drawable.renren_logo, R.drawable.kaixin_logo };
	private static final int[] TIPS = { R.string.share_setting_sina_tip, R.string.share_setting_tt_tip,
		R.string.share_setting_renren_tip, R.string.share_setting_kaixin_tip };

	/**
	 * Filled in onCreate. refresh expects all four entries to be set, including the kaixin label
	 * even when its row is hidden.
	 */
	private TextView[] txts = new TextView[4];

	private Dialog opDialog;

	/** 0: 绑定的账号变了 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				refresh();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_setting);
		LogicFace.currentActivity = this;
		for (int i = 0; i < LAYS.length; i++) {
			// type runs from 1 to 4 and is captured per row; for example, the third row (renren)
			// is type 3.
			final int type = i + 1;
			((ImageView) findViewById(IMGS[i])).setImageResource(LOGOS[i]);
			txts[i] = (TextView) findViewById(TXTS[i]);
			findViewById(LAYS[i]).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (getAccount(type) == null) {
						WeiBoLogic.getInstance().bind(ShareSettingActivity.this, type);
					} else {
						showOpDialog(type);
					}
				}
			});
		}
		// 三星渠道没有开心网
		if ("\u4e09\u661f".equals(LogicFace.channel)) {
			findViewById(R.id.kaixin_lay).setVisibility(View.GONE);
		}
		SettingManager.getInstance().setTokenData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogicFace.currentActivity = this;
		LogicFace.activityForToastShow = this;
		// Registered again on each resume so bind results from WeiBoLogic reach this activity's
		// handler and trigger refresh.
		WeiBoLogic.getInstance().registerHandler(handler);
		refresh();
	}

	/**
	 * 每个网站显示名称，已绑定的后接昵称
	 */
	private void refresh() {
		for (int i = 0; i < txts.length; i++) {
			ShareAccount account = getAccount(i + 1);
			String text = getText(TIPS[i]).toString();
			// For example, a bound renren account with nick name X shows the renren tip, two
			// spaces, then X. An unbound account, or one with no nick name, shows the tip alone.
			if (account != null && account.nick_name != null) {
				text += "  " + account.nick_name;
			}
			txts[i].setText(text);
		}
	}

	private ShareAccount getAccount(int type) {
		for (Object account : SettingManager.getInstance().getAccounts()) {
			// type is stored as a string and parsed on each lookup. The first account with a
			// matching type wins, and a non-numeric type throws NumberFormatException.
			if (Integer.parseInt(((ShareAccount) account).type) == type) {
				return (ShareAccount) account;
			}
		}
		return null;
	}

	/**
	 * 已绑定的账号：解除绑定或更换账号
	 */
	private void showOpDialog(final int type) {
		opDialog = new Dialog(this, R.style.custom_dialog);
		opDialog.setContentView(R.layout.share_op_dialog);
		opDialog.findViewById(R.id.unbind).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				opDialog.dismiss();
				// Clears the stored token for this type, then runs setTokenData and refresh so the
				// label drops the nick name.
				new UserDBHelper().clearToken(String.valueOf(type));
				SettingManager.getInstance().setTokenData();
				refresh();
			}
		});
		opDialog.findViewById(R.id.change).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				opDialog.dismiss();
				// Change does not unbind first; it starts a new bind for the same type over the
				// existing account.
				WeiBoLogic.getInstance().bind(ShareSettingActivity.this, type);
			}
		});
		opDialog.show();
	}
}
