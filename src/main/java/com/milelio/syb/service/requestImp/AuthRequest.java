/*
 * Sends an authorization call. The user id and authorization code go into an inner JSON with an
 * addTs timestamp; that JSON is DES-encrypted and wrapped under cmd User and opt doAuth. The
 * result is URL-encoded after createHead and posted without observer registration.
 */
package com.milelio.syb.service.requestImp;

import com.milelio.syb.service.request.Request;
import com.milelio.syb.util.DES;
import com.milelio.syb.util.MyEncode;
import com.milelio.syb.util.json.JSONException;
import com.milelio.syb.util.json.JSONObject;

import java.net.URLEncoder;

/**
 * 授权
 *
 */

public class AuthRequest extends Request{

	private String createData(String user_id,String auth_code){
		StringBuffer sb = new StringBuffer();
		String head = createHead();
		String api_data = createAPI_data(user_id,auth_code);
		api_data = URLEncoder.encode(api_data);
		sb.append(head ).append(api_data);
		return sb.toString();
	}
	
	private String createAPI_data(String user_id,String auth_code){
		JSONObject api_data = new JSONObject();
		try {
			api_data.put("cmd", "User");
			api_data.put("opt", "doAuth");
			JSONObject data = new JSONObject();
			addTs(data);
			data.put("user_id", user_id);
			data.put("auth_code", auth_code);
			String desc_data = DES.encryptDES(data.toString(), MyEncode.a1());
			api_data.put("data", desc_data);
			return api_data.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}		
		// Reached on any failure, which leaves APIDATA empty in the posted body. getJSONResponse
		// also swallows exceptions, so callers see no error from either method.
		return "";
	}
	
	public void getJSONResponse(String user_id,String auth_code){
		try {
			sendPostRequest(createData(user_id,auth_code),false);
		} catch (Exception e) {
		}
	}
}
