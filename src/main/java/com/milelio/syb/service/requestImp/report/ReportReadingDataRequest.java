/*
 * Uploads a batch of reading sessions. Each ReadReportItem's user, book, start, end, seconds and
 * ip become one JSON object in an array, which is DES-encrypted together with LogicFace.deviceId
 * under cmd Report and opt doReadingStats. The result is URL-encoded after the createHead prefix
 * and posted.
 */
package com.milelio.syb.service.requestImp.report;

import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.logic.model.report.ReadReportItem;
import com.milelio.syb.service.request.Request;
import com.milelio.syb.util.DES;
import com.milelio.syb.util.MyEncode;
import com.milelio.syb.util.json.JSONArray;
import com.milelio.syb.util.json.JSONException;
import com.milelio.syb.util.json.JSONObject;

import java.net.URLEncoder;
import java.util.List;

public class ReportReadingDataRequest extends Request {

	private String createData(List<ReadReportItem> data) {
		StringBuffer sb = new StringBuffer();
		String head = createHead();
		String api_data = createAPI_data(data);
		api_data = URLEncoder.encode(api_data);
		sb.append(head).append(api_data);
		return sb.toString();
	}


	private String createAPI_data(List<ReadReportItem> list) {
		JSONObject api_data = new JSONObject();
		try {
			api_data.put("cmd", "Report");
			api_data.put("opt", "doReadingStats");
			JSONObject data = new JSONObject();
			addTs(data);

			JSONArray array = new JSONArray();
			int len = list.size();
			// A null list throws at size(), which the generic catch prints before returning an
			// empty string. An empty list still sends a report with an empty array.
			for (int i = 0; i < len; i++) {
				ReadReportItem item = list.get(i);
				JSONObject readReport = new JSONObject();
				readReport.put("user_id", item.user_id);
				readReport.put("book_id", item.book_id);
				readReport.put("start", item.start);
				readReport.put("end", item.end);
				// secs is sent as given and is not computed from start and end here.
				readReport.put("secs", item.secs);
				readReport.put("ip", item.ip);
				array.put(readReport);
			}
			data.put("data", array);
			data.put("mac",LogicFace.deviceId);
			String desc_data = DES
					.encryptDES(data.toString(), MyEncode.a1());

			// The inner "data" holds the array, while this outer "data" holds the encrypted inner
			// object, so neither overwrites the other.
			api_data.put("data", desc_data);

			return api_data.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public void getJSONResponse(List<ReadReportItem> data) {
		try {
			sendPostRequest(createData(data), false);
		} catch (Exception e) {
		}
	}
}
