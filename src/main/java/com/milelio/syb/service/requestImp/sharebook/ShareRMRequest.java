/*
 * Sends action RM of Book/doShareBook for a list of transaction ids, together with the user id
 * from FusionCode.use_id. The ids are copied in order into a JSON array and encrypted along with
 * the rest of the inner object. That object is then wrapped with cmd and opt, URL-encoded behind
 * the head, and posted through sendInitPostRequest.
 */
package com.milelio.syb.service.requestImp.sharebook;

import com.milelio.syb.logic.FusionCode;
import com.milelio.syb.service.request.Request;
import com.milelio.syb.util.DES;
import com.milelio.syb.util.MyEncode;
import com.milelio.syb.util.json.JSONArray;
import com.milelio.syb.util.json.JSONException;
import com.milelio.syb.util.json.JSONObject;

import java.net.URLEncoder;

/**
 * 分享书籍的RM请求类
 */
public class ShareRMRequest extends Request{
	
	public ShareRMRequest() { }
	
	/**
	 * 最终的API_DATA
	 */
	private String createData(String[] trans_ids) {
		StringBuffer sb = new StringBuffer();
		String head = createHead();
		String api_data = createAPI_data(trans_ids);
		api_data = URLEncoder.encode(api_data);
		sb.append(head).append(api_data);

		return sb.toString();
	}
	
	/**
	 * 创建API_DATA
	 */
	private String createAPI_data(String[] trans_ids) {
		JSONObject api_data = new JSONObject();
		try {
			api_data.put("cmd", "Book");
			api_data.put("opt", "doShareBook");

			JSONObject data = new JSONObject();
			addTs(data);
			data.put("action", "RM");
			data.put("user_id", FusionCode.use_id);
			JSONArray array = new JSONArray();
			// A null array throws here, and the generic catch below turns that into an empty
			// payload. A zero-length array still sends the request, with transaction_id as [].
			int len = trans_ids.length;
			for(int i = 0; i < len; i++) {
				String temp = trans_ids[i];
				array.put(temp);
			}
			// The key is singular but holds the whole list; for ids a and b it becomes ["a","b"].
			data.put("transaction_id", array);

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
	
	public void getJSONResponse(String[] trans_ids) {
		try {
			sendInitPostRequest(createData(trans_ids));
		} catch (Exception e) {}
		
	}
	
}
