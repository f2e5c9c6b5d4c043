/*
 * Sends a login request (cmd User, opt doYbcLogin) carrying the id, email, name, phone, birthday
 * and sex fields of an Oa object. createAPI_data copies these into an inner object, DES-encrypts
 * it with the MyEncode.a1() key and stores it under data. createData then puts the head in front,
 * and getJSONResponse posts the body with false as the second argument.
 */
package com.milelio.syb.service.requestImp;

import android.util.Log;

import com.milelio.syb.logic.model.store.Oa;
import com.milelio.syb.service.request.Request;
import com.milelio.syb.util.DES;
import com.milelio.syb.util.MyEncode;
import com.milelio.syb.util.json.JSONException;
import com.milelio.syb.util.json.JSONObject;

public class doybcloginRequest extends Request {
	/**
	 * 构建请求体
	 */
	private String createData(Oa oa) {
		StringBuffer sb = new StringBuffer();
		String head = createHead();
		String api_data = createAPI_data(oa);
		api_data = java.net.URLEncoder.encode(api_data);
		sb.append(head).append(api_data);
		return sb.toString();

	}

	/**
	 * 构建加密数据
	 */
	private String createAPI_data(Oa oa) {
		JSONObject api_data = new JSONObject();
		try {
			api_data.put("cmd", "User");
			api_data.put("opt", "doYbcLogin");
			JSONObject data = new JSONObject();
			addTs(data);
			System.currentTimeMillis();
			// If oa is null, reading oa.id throws, and the catch below turns that into an empty
			// string, so the post carries only the head.
			data.put("id", oa.id); 
			Log.e("id", oa.id);
			data.put("email", oa.email);
			data.put("name", oa.name);
			data.put("phone", oa.phone);
			data.put("birthday", oa.birthday);
			data.put("sex", oa.sex);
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

	// 发送请求。
	public void getJSONResponse(Oa oa) {
		try {
			sendPostRequest(createData(oa), false);
		} catch (Exception e) {
		}

	}
}
