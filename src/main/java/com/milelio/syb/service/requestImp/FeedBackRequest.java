/*
 * Posts user feedback. The title, the content and FusionCode's stored user id go with a timestamp
 * into an inner JSON, which is DES-encrypted under cmd User and opt feedback.
 */
package com.milelio.syb.service.requestImp;

import com.milelio.syb.logic.FusionCode;
import com.milelio.syb.service.request.Request;
import com.milelio.syb.util.DES;
import com.milelio.syb.util.MyEncode;
import com.milelio.syb.util.json.JSONException;
import com.milelio.syb.util.json.JSONObject;

import java.net.URLEncoder;

/**
 * 意见反馈
 *
 */

public class FeedBackRequest extends Request{

	private String createData(String title,String content){
		StringBuffer sb = new StringBuffer();
		String head = createHead();
		String api_data = createAPI_data(title,content);
		api_data = URLEncoder.encode(api_data);
		sb.append(head ).append(api_data);
		return sb.toString();
	}
	
	private String createAPI_data(String title,String content){
		JSONObject api_data = new JSONObject();
		try {
			api_data.put("cmd", "User");
			api_data.put("opt", "feedback");
			JSONObject data = new JSONObject();
			addTs(data);
			data.put("title",title);
			data.put("content",content);
			data.put("user_id",FusionCode.use_id);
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
	
	public void getJSONResponse(String title,String content){
		try {
			// Passing true also registers the task with HttpObservable, unlike most request types
			// here. Exceptions while building or sending are dropped.
			sendPostRequest(createData(title,content),true);
		} catch (Exception e) {
		}
	}
}
