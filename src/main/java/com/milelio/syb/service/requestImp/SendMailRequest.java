/*
 * Asks the server to send mail to an address. The email and the addTs timestamp are DES-encrypted
 * under cmd User and opt sendMail, appended URL-encoded to createHead, and posted.
 */
package com.milelio.syb.service.requestImp;

import com.milelio.syb.service.request.Request;
import com.milelio.syb.util.DES;
import com.milelio.syb.util.MyEncode;
import com.milelio.syb.util.json.JSONException;
import com.milelio.syb.util.json.JSONObject;

import java.net.URLEncoder;

/**
 * 发送邮件
 *
 */

public class SendMailRequest extends Request{

	private String createData(String email){
		StringBuffer sb = new StringBuffer();
		String head = createHead();
		String api_data = createAPI_data(email);
		api_data = URLEncoder.encode(api_data);
		sb.append(head ).append(api_data);
		return sb.toString();
	}
	
	private String createAPI_data(String email){
		JSONObject api_data = new JSONObject();
		try {
			api_data.put("cmd", "User");
			api_data.put("opt", "sendMail");
			JSONObject data = new JSONObject();
			addTs(data);
			data.put("email", email);
			String desc_data = DES.encryptDES(data.toString(), MyEncode.a1());
			api_data.put("data", desc_data);
			return api_data.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}		
		// Failures return an empty string, so the post still goes out with no APIDATA value;
		// getJSONResponse ignores exceptions too.
		return "";
	}
	
	public void getJSONResponse(String email){
		try {
			sendPostRequest(createData(email),false);
		} catch (Exception e) {
		}
	}
}
