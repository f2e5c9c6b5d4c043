/*
 * Reports a recommended-app ad event. The AdReportItem's user, ad id, address and time, plus the
 * device id as mac, are DES-encrypted under cmd Report and opt doRecomAppStats and posted after
 * createHead.
 */
package com.milelio.syb.service.requestImp;

import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.logic.model.report.AdReportItem;
import com.milelio.syb.service.request.Request;
import com.milelio.syb.util.DES;
import com.milelio.syb.util.MyEncode;
import com.milelio.syb.util.json.JSONException;
import com.milelio.syb.util.json.JSONObject;

import java.net.URLEncoder;

/**
 * 推荐应用广告统计
 *
 */

public class MMClickRequest extends Request{

	private String createData(AdReportItem item){
		StringBuffer sb = new StringBuffer();
		String head = createHead();
		String api_data = createAPI_data(item);
		api_data = URLEncoder.encode(api_data);
		sb.append(head ).append(api_data);
		return sb.toString();
	}
	
	private String createAPI_data(AdReportItem item){
		JSONObject api_data = new JSONObject();
		try {
			api_data.put("cmd", "Report");
			api_data.put("opt", "doRecomAppStats");
			JSONObject data = new JSONObject();
			addTs(data);
			data.put("user_id",item.user_id);
			data.put("ads_id",item.ads_id);
			data.put("ip",item.ip);
			// Overwrites the ts that addTs just wrote with the item's own value, while the task's
			// timestamp still comes from addTs.
			data.put("ts",item.ts);
			data.put("mac",LogicFace.deviceId);
			String desc_data = DES.encryptDES(data.toString(), MyEncode.a1());
			api_data.put("data", desc_data);
			return api_data.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}		
		return "";
	}
	
	/**
	 * A null item fails inside createAPI_data, so a body with an empty APIDATA is still posted.
	 */
	public void getJSONResponse(AdReportItem item){
		try {
			sendPostRequest(createData(item),false);
		} catch (Exception e) {
		}
	}
}
