/*
 * Uploads a batch of recommended-app hit records built from AdReportItem fields. Each record
 * becomes a JSON object in an array, which is DES-encrypted with LogicFace.deviceId and
 * URL-encoded after the createHead prefix for a POST. The layout matches the ad hit report and
 * differs only in opt doRecomAppStats.
 */
package com.milelio.syb.service.requestImp.report;

import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.logic.model.report.AdReportItem;
import com.milelio.syb.service.request.Request;
import com.milelio.syb.util.DES;
import com.milelio.syb.util.MyEncode;
import com.milelio.syb.util.json.JSONArray;
import com.milelio.syb.util.json.JSONException;
import com.milelio.syb.util.json.JSONObject;

import java.net.URLEncoder;
import java.util.List;

public class ReportRecomAppRequest extends Request {

	private String createData(List<AdReportItem> data) {
		StringBuffer sb = new StringBuffer();
		String head = createHead();
		String api_data = createAPI_data(data);
		api_data = URLEncoder.encode(api_data);
		sb.append(head).append(api_data);
		return sb.toString();
	}

	private String createAPI_data(List<AdReportItem> items) {
		JSONObject api_data = new JSONObject();
		try {
			api_data.put("cmd", "Report");
			api_data.put("opt", "doRecomAppStats");
			JSONObject data = new JSONObject();
			addTs(data);

			JSONArray array = new JSONArray();
			int len = items.size();
			// Each record copies user_id, ads_id, ip and ts. An empty list sends an empty array,
			// while a null list throws at size() and ends with an empty string.
			for (int i = 0; i < len; i++) {
				AdReportItem item = items.get(i);
				JSONObject adReport = new JSONObject();
				adReport.put("user_id", item.user_id);
				adReport.put("ads_id", item.ads_id);
				adReport.put("ip", item.ip);
				adReport.put("ts", item.ts);
				array.put(adReport);
			}
			data.put("data", array);
			// deviceId goes once on the payload as "mac", not on each record.
			data.put("mac",LogicFace.deviceId);
			String desc_data = DES
					.encryptDES(data.toString(), MyEncode.a1());

			api_data.put("data", desc_data);

			return api_data.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public void getJSONResponse(List<AdReportItem> data) {
		try {
			sendPostRequest(createData(data), false);
		} catch (Exception e) {
		}
	}

}
