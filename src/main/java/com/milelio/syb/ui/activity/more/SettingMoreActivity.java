/*
 * About screen that loads an about text and a list of promoted items, each shown as a row with an
 * icon. On a fresh start it requests both the list and the about text from AdvManager, under a
 * progress dialog that aboutHandler closes on any reply. AdvHandler parses the list into data, and
 * fillView inflates one row per item, tagged with its index. onClick reads that tag back, sends a
 * click report through ReportManager and, for type "2", opens the link. Icons come from
 * ImageManager, either returned at once or delivered later through a callback.
 */
package com.milelio.syb.ui.activity.more;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.milelio.syb.R;
import com.milelio.syb.logic.FusionCode;
import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.logic.SavePower;
import com.milelio.syb.logic.bookstore.AdvManager;
import com.milelio.syb.logic.img.ImageManager;
import com.milelio.syb.logic.model.report.AdReportItem;
import com.milelio.syb.logic.model.store.MoreItem;
import com.milelio.syb.logic.report.ReportManager;
import com.milelio.syb.util.ToastUtil;
import com.milelio.syb.util.Util;

import java.util.ArrayList;
import java.util.Iterator;

public class SettingMoreActivity extends Activity implements View.OnClickListener {
	private LinearLayout appList;
	private LayoutInflater inflator;
	/**
	 * Kept so that onClick can map a row's index tag back to its item.
	 */
	private ArrayList<MoreItem> data;
	/**
	 * Marks a recreated instance that finished in onCreate; onResume then skips stats and handler
	 * registration.
	 */
	private boolean isKilled;
	private TextView textView_about;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_more);
		if (null != savedInstanceState) {
			isKilled = true;
			finish();
		} else {
			inflator = (LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LogicFace.currentActivity = this;
			appList = (LinearLayout) findViewById(R.id.adlist);
			AdvManager.getInstance().getMoreData(AdvHandler);
			textView_about = (TextView) findViewById(R.id.textview_about);
			AdvManager.getInstance().initProgressDialogCancel();
			// The progress dialog covers the about request: aboutHandler closes it on timeout or
			// success, while AdvHandler never does.
			AdvManager.getInstance().showProgress();
			AdvManager.getInstance().getAboutData(aboutHandler);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (isKilled) {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogicFace.currentActivity = this;
		LogicFace.activityForToastShow = this;
		if (!isKilled) {
			StatService.onResume(this);
			// AdvHandler is handed to AdvManager again on every resume, in addition to the
			// getMoreData call in onCreate.
			AdvManager.getInstance().registerHandler(AdvHandler);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (isKilled) {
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

	private Handler AdvHandler = new Handler() {
		public void handleMessage(Message msg) {
			int what = msg.what;
			Object object = msg.obj;
			switch (what) {
			case 500:
			// Failures of the list request are ignored, and the list area stays as it is.
			case 520:
				break;
			case 300:
				data = AdvManager.getInstance().parseMore(object);
				// Rows are built only for a non-null list.
				if (data != null) {
					fillView(data);
				}
				break;
			}
		};
	};

	private void fillView(ArrayList<MoreItem> data) {
		// i advances in step with the iterator and serves both as the row tag that onClick reads
		// and as the index into data.
		int i = 0;
		Iterator<MoreItem> iterator = data.iterator();
		while (iterator.hasNext()) {
			// next() only advances the iterator; the item itself is read through data.get(i).
			iterator.next();
			View convertView = inflator.inflate(R.layout.more_list_item, null);
			convertView.setOnClickListener(this);
			convertView.setTag(i);
			ImageView img_view = (ImageView) convertView
					.findViewById(R.id.image);
			// The ImageView is tagged with the image URL so the callback can find it through
			// findViewWithTag, which returns the first view carrying that tag.
			img_view.setTag(data.get(i).sf);
			appList.addView(convertView);
			Bitmap temp2 = ImageManager.getInstance().getBitmap(
					data.get(i).sf, new ImageManager.ImageCallback() {
						@Override
						public void imageLoaded(Bitmap bitmap, String imageUrl) {
							ImageView imageViewByTag = (ImageView) appList
									.findViewWithTag(imageUrl);
							if (imageViewByTag != null) {
								imageViewByTag.setImageBitmap(bitmap);
							}
						}
					});
			// A bitmap returned at once is shown now; otherwise the default icon stays until
			// imageLoaded replaces it.
			if (temp2 != null) {
				img_view.setImageBitmap(temp2);
			} else {
				img_view.setImageResource(R.drawable.icon);
			}
			i++;
		}
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			// The tag is the Integer index that fillView set on the row.
			Integer position = (Integer) v.getTag();
			MoreItem temp = data.get(position);
			if (temp != null && Util.isNetworkAvailable(this)) {
				AdReportItem report = new AdReportItem();
				report.user_id = FusionCode.use_id;
				report.ads_id = temp.id;
				report.ip = Util.getLocalIpAddress();
				report.ts = System.currentTimeMillis() + "";
				report.isRecomApp = true;
				ReportManager.getInstance().sendRecomAdReport(report,
						reportHandler);

				// Every click is reported, but only type "2" opens a browser.
				if (temp.type.equals("2")) {
					Util.startBrowser(LogicFace.currentActivity, temp.link);
				}
			}
		}
	}

	private Handler aboutHandler = new Handler() {
		public void handleMessage(Message msg) {
			int what = msg.what;
			Object object = msg.obj;
			switch (what) {
			case 500:
			case 520:
				// Only the timeout branch shows a toast, and only while this activity is still the
				// toast target.
				AdvManager.getInstance().closeProgressDialog();
				if (LogicFace.activityForToastShow instanceof SettingMoreActivity) {
					ToastUtil.showShotToast(R.string.connect_timeout);
				}
				break;
			case 300:
				String content = AdvManager.getInstance().parseAbout(object);
				textView_about.setText(content);
				AdvManager.getInstance().closeProgressDialog();
				break;
			}
		};
	};
	public Handler reportHandler = new Handler() {
		public void handleMessage(Message msg) {
			int what = msg.what;
			Object object = msg.obj;
			switch (what) {
			case 300:
				boolean isOk = ReportManager.getInstance()
						.parseAdReport(object);
				if (isOk) {
					ReportManager.getInstance().deleteAdReport(true);
				}
				break;
			}
		};
	};
}
