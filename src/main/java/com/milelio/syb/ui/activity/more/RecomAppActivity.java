/*
 * Shows a grid of recommended apps that AdvManager fetches, and each tap sends a click report and
 * opens that app's link in a browser. On a fresh start, initView connects the RecomAppView grid to
 * a RecomAppAdapter and requests the data. appHandler receives the reply, parses it through
 * AdvManager and loads it into the adapter. onItemClick builds an AdReportItem for ReportManager,
 * whose reply goes to reportHandler. A recreated instance finishes at once.
 */
package com.milelio.syb.ui.activity.more;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.milelio.syb.R;
import com.milelio.syb.logic.FusionCode;
import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.logic.SavePower;
import com.milelio.syb.logic.bookstore.AdvManager;
import com.milelio.syb.logic.model.report.AdReportItem;
import com.milelio.syb.logic.model.store.RecomAppItem;
import com.milelio.syb.logic.report.ReportManager;
import com.milelio.syb.ui.adapter.RecomAppAdapter;
import com.milelio.syb.ui.myview.RecomAppView;
import com.milelio.syb.util.ToastUtil;
import com.milelio.syb.util.Util;

import java.util.List;

public class RecomAppActivity extends Activity implements AdapterView.OnItemClickListener {
	RecomAppView app_grid;
	RecomAppAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recommapp);
		// A non-null bundle means the system is recreating the activity, so it closes before
		// initView runs and no adapter or request is created.
		if(null != savedInstanceState){
			finish();
		}else{
			initView();
		}
	}
	//保存Activity关闭时，需要统计的数据
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The bundle written here is why a recreated instance sees non-null state in onCreate and
		// finishes.
		SavePower.getInstance().SaveActivity(outState, true);
	}
	@Override
	protected void onResume() {
		super.onResume();
		LogicFace.currentActivity = this;
		LogicFace.activityForToastShow = this;	
	}
	private void initView(){
		app_grid = (RecomAppView) findViewById(R.id.recomapp);
		adapter = new RecomAppAdapter(this,app_grid);
		app_grid.setAdapter(adapter);
		app_grid.setOnItemClickListener(this);
		// The reply comes later on appHandler, which writes straight into the adapter, so the
		// adapter must be set first.
		AdvManager.getInstance().getRecomAppAdData(appHandler);
	}
	private Handler appHandler = new Handler() {
		public void handleMessage(Message msg) {
			int what = msg.what;
			Object object = msg.obj;
			switch (what) {
			// Both codes show the timeout toast, but only while this activity is still the toast
			// target, so a late reply after leaving stays silent.
			case 500:
			case 520:
				if (LogicFace.activityForToastShow instanceof RecomAppActivity) {
					ToastUtil.showShotToast(R.string.connect_timeout);
				}
				break;
			case 300:
				List<RecomAppItem> temp = AdvManager.getInstance().parseRecomApp(object);
				// A null parse result leaves the current list in place rather than clearing the
				// grid.
				if (temp != null) {
					adapter.setList(temp);
					adapter.notifyDataSetChanged();
				}
				break;
			}
		};
	};
	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position,
			long arg3) {
		RecomAppItem item = (RecomAppItem) adapter.getItem(position);
		// Nothing happens unless an item exists at that position and a network is available.
		if(item != null && Util.isNetworkAvailable(this)){
			AdReportItem temp = new AdReportItem();
			temp.user_id = FusionCode.use_id;
			temp.ads_id = item.id;
			temp.ip = Util.getLocalIpAddress();
			temp.ts = System.currentTimeMillis()+"";
			// isRecomApp true marks a click from this list, while SettingActivity sends false for
			// its MM report.
			temp.isRecomApp = true;
			ReportManager.getInstance().sendRecomAdReport(temp,reportHandler);
			// The browser opens without waiting for the report reply, so the report's outcome
			// never affects navigation.
			Util.startBrowser(this, item.url);
		}
	}
	public Handler reportHandler = new Handler() {
		public void handleMessage(Message msg) {
			int what = msg.what;
			Object object = msg.obj;
			switch (what) {
			// Only code 300 is handled; any other reply, including a failure, is ignored.
			case 300:
				boolean isOk = ReportManager.getInstance().parseAdReport(object);
				if(isOk){
					ReportManager.getInstance().deleteAdReport(true);
				}
				break;
			}
		};
	};
}
