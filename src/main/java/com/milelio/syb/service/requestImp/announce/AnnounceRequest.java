/*
 * Asks the server for notices (cmd System, opt getNotice) and sends the caller's sync_date inside
 * the DES-encrypted data field. getJSONResponse builds the body through createData and
 * createAPI_data and posts it with sendPostRequest, passing false as the second argument.
 */
package com.milelio.syb.service.requestImp.announce;

import com.milelio.syb.service.request.Request;
import com.milelio.syb.util.DES;
import com.milelio.syb.util.MyEncode;
import com.milelio.syb.util.json.JSONException;
import com.milelio.syb.util.json.JSONObject;

public class AnnounceRequest extends Request {
	/**
	 * 构建请求体
	 */
	private String createData(String sync_date) {
		StringBuffer sb = new StringBuffer();
		String head = createHead();
		String api_data = createAPI_data(sync_date);
		api_data = java.net.URLEncoder.encode(api_data);
		sb.append(head).append(api_data);
		return sb.toString();

	}
	/**
	 * 构建加密数据
	 */
	private String createAPI_data(String sync_date) {
		JSONObject api_data = new JSONObject();
		try {
			api_data.put("cmd", "System");
			api_data.put("opt", "getNotice");
			JSONObject data = new JSONObject();
			// addTs, from Request, adds its fields to the inner object before encryption, so they
			// travel encrypted together with sync_date.
			addTs(data);
			data.put("sync_date", sync_date);
			
			String desc_data = DES.encryptDES(data.toString(), MyEncode.a1());
			api_data.put("data", desc_data);
			
			return api_data.toString();

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any exception above leads here, and an empty string URL-encodes to nothing, so the body
		// is then only the head.
		return "";

	}
	//发送请求。
	public void getJSONResponse(String sync_date) {
		try {
			sendPostRequest(createData(sync_date), false);
		} catch (Exception ex) {
		}

	}
}
