/*
 * Registers an account. The user name, password and timestamp are DES-encrypted under cmd User and
 * opt doRegister, then posted with observer registration on HttpObservable.
 */
package com.milelio.syb.service.requestImp;

import com.milelio.syb.service.request.Request;
import com.milelio.syb.util.DES;
import com.milelio.syb.util.MyEncode;
import com.milelio.syb.util.json.JSONException;
import com.milelio.syb.util.json.JSONObject;

import java.net.URLEncoder;

/**
 * 注册
 *
 */

public class RegistRequest extends Request{

	private String createData(String name,String pwd){
		StringBuffer sb = new StringBuffer();
		String head = createHead();
		String api_data = createAPI_data(name,pwd);
		api_data = URLEncoder.encode(api_data);
		sb.append(head ).append(api_data);
		return sb.toString();
	}
	
	private String createAPI_data(String name,String pwd){
		JSONObject api_data = new JSONObject();
		try {
			api_data.put("cmd", "User");
			api_data.put("opt", "doRegister");
			JSONObject data = new JSONObject();
			data.put("user_name", name);
			data.put("pwd", pwd);
			// Calling this after the fields are set changes nothing in the request; it only has to
			// run before sendPostRequest reads timetap.
			addTs(data);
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
	
	public void getJSONResponse(String name,String pwd){
		try {
			sendPostRequest(createData(name,pwd),true);
		} catch (Exception e) {
		}
	}
}
