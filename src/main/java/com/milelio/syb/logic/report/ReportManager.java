/*
 * Coordinates reporting to the server: reading statistics and ad clicks are saved to the database
 * first, then sent in requests whose replies go to the caller's Handler. The singleton loads
 * pending ad reports of both kinds into two in-memory lists when it is built. Those lists grow
 * alongside the table until deleteAdReport clears one kind from both. Sending removes nothing;
 * only deleteAdReport and deleteReadReport clear stored reports, and parseAdReport reads the
 * result field of a reply.
 */
package com.milelio.syb.logic.report;

import android.os.Handler;

import com.milelio.syb.logic.bookstore.JsonManager;
import com.milelio.syb.logic.model.report.AdReportItem;
import com.milelio.syb.logic.model.report.ReadReportItem;
import com.milelio.syb.service.requestImp.MMClickRequest;
import com.milelio.syb.service.requestImp.report.ReportAdsRequest;
import com.milelio.syb.service.requestImp.report.ReportReadingDataRequest;
import com.milelio.syb.service.requestImp.report.ReportRecomAppRequest;
import com.milelio.syb.util.json.JSONException;
import com.milelio.syb.util.json.JSONObject;

import java.util.List;

public class ReportManager extends JsonManager {
	private static ReportManager instance = null;
	private List<AdReportItem> ad_normal_items;//自动保存在前后台广告汇报
	private List<AdReportItem> ad_recom_items;//自动保存在前后台推荐的广告汇报
	private AdReportDBHelper adDBHelper = new AdReportDBHelper();
	private ReadReportDBHelper readDBHelper = new ReadReportDBHelper();
	
	private ReportManager() {
		init();
	}

	public static ReportManager getInstance() {
		// Built lazily on the first call, which also runs the database load in init.
		if (instance == null) {
			instance = new ReportManager();
		}
		return instance;
	}

	/**
	 * Type "1" rows fill the recommended list and type "0" rows fill the normal list, matching how
	 * AdReportDBHelper stores isRecomApp.
	 */
	private void init() {
		//从数据库中读取数据
		ad_recom_items = adDBHelper.getAllItems("1");
		ad_normal_items = adDBHelper.getAllItems("0");
	}

	/**
	 * 保存阅读统计数据到数据库
	 * @param item
	 */
	public void saveReadReport(ReadReportItem item) {
		readDBHelper.addInfo(item);
	}
	
	/**
	 * 提交广告点击汇报
	 * @param data
	 * @param handler
	 * @return 有待提交数据时传回false，没有时传回true
	 */
	public boolean sendAdReport(AdReportItem data, Handler handler) {
		//把要提交的数据保存到数据库和缓存中
		if (data != null) {
			adDBHelper.addInfo(data);
			ad_normal_items.add(data);
		}
		// A null data still sends whatever is pending, so the whole list goes out each time,
		// including reports sent earlier but not yet deleted; for example, two saved reports plus
		// one new one send three items and return false.
		if (ad_normal_items.size()>0) {
			ReportAdsRequest rar = new ReportAdsRequest();//开始提交
			rar.setHandler(handler);
			rar.getJSONResponse(ad_normal_items);
			return false;
		}else{
			return true;
		}
	}

	/**
	 * 提交推荐列表的广告汇报
	 * @param data
	 * @param handler
	 * @return 有待提交数据时传回false，没有时传回true
	 */
	public boolean sendRecomAdReport(AdReportItem data, Handler handler){
		//把要提交的数据保存到数据库和缓存中
		if (data != null) {
			adDBHelper.addInfo(data);
			ad_recom_items.add(data);
		}
		// Same flow as sendAdReport but on the recommended list, sent through
		// ReportRecomAppRequest; with nothing pending no request is made and true is returned.
		if (ad_recom_items.size()>0) {
			ReportRecomAppRequest rar = new ReportRecomAppRequest();//开始提交
			rar.setHandler(handler);
			rar.getJSONResponse(ad_recom_items);
			return false;
		}else{
			return true;
		}
	}
	
	/**
	 * 提交MM点击汇报
	 * @param data
	 * @param handler
	 */
	public void sendMMClickReport(AdReportItem data, Handler handler){
		// Sent directly, with no copy saved to the database or the cached lists.
		MMClickRequest rar = new MMClickRequest();
		rar.setHandler(handler);
		rar.getJSONResponse(data);
	}
	
	/**
	 * 从缓存和数据库中删除广告点击汇报
	 * @param isRecomApp
	 */
	public void deleteAdReport(boolean isRecomApp) {
		if(isRecomApp){
			ad_recom_items.clear();
		}else{
			ad_normal_items.clear();
		}
		// Clears the in-memory list first, then the rows of the same type in the table.
		adDBHelper.remove(isRecomApp);
	}

	/**
	 * 从数据库中删除统计数据
	 */
	public void deleteReadReport() {
		readDBHelper.remove();
	}

	/**
	 * 开始提交统计信息
	 * @param data
	 * @param handler
	 */
	public void sendReadReport(List<ReadReportItem> data,Handler handler) {
		// The caller supplies the list; nothing is read from or removed from the database here.
		ReportReadingDataRequest rrd = new ReportReadingDataRequest();
		rrd.setHandler(handler);
		rrd.getJSONResponse(data);
	}
	
	/**
	 * Returns true only when the reply has a result field and the inherited checkStatus accepts
	 * it; a missing field or a JSONException leaves it false, and object must be a JSONObject for
	 * the cast.
	 */
	public boolean parseAdReport(Object object) {
		boolean ok = false;
		JSONObject jsonObj = (JSONObject) object;
		try {
			if (jsonObj.has("result")) {
				String result = jsonObj.getString("result");
				if (checkStatus(result)) {
					ok = true;
				} else {
					ok = false;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ok;
	}
}
