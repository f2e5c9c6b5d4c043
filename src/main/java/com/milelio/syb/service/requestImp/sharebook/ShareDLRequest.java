/*
 * Sends the DL action of Book/doShareBook for one page of results, using the user id held in the
 * static FusionCode.use_id. That field is read at build time, so it must be set before
 * getJSONResponse is called. The parameters then go through the same chain as the other requests:
 * encrypt, wrap with cmd and opt, URL-encode behind the head, and post with sendPostRequest.
 */
package com.milelio.syb.service.requestImp.sharebook;

import com.milelio.syb.logic.FusionCode;
import com.milelio.syb.service.request.Request;
import com.milelio.syb.util.DES;
import com.milelio.syb.util.MyEncode;
import com.milelio.syb.util.json.JSONException;
import com.milelio.syb.util.json.JSONObject;

import java.net.URLEncoder;

/**
 * 获取电子书的请求类
 */
public class ShareDLRequest extends Request{
	
	public ShareDLRequest() { }
	
	/**
	 * 最终的API_DATA
	 */
	private String createData(String page, String per_page) {
		StringBuffer sb = new StringBuffer();
		String head = createHead();
		String api_data = createAPI_data(page, per_page);
		api_data = URLEncoder.encode(api_data);
		sb.append(head).append(api_data);

		return sb.toString();
	}
	
	/**
	 * 创建API_DATA
	 */
	private String createAPI_data(String page, String per_page) {
		JSONObject api_data = new JSONObject();
		try {
			api_data.put("cmd", "Book");
			api_data.put("opt", "doShareBook");

			JSONObject data = new JSONObject();
			addTs(data);
			data.put("action", "DL");
			data.put("user_id", FusionCode.use_id);
			// page and per_page are added as JSON strings, unlike the numeric page in the search
			// request, so a value like "2" is sent quoted.
			data.put("page", page);
			data.put("perpage", per_page);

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
	 * Exceptions from building or posting are discarded silently.
	 */
	public void getJSONResponse(String page, String per_page) {
		try {
			sendPostRequest(createData(page, per_page), false);
		} catch (Exception e) {}
		
	}
	
}
