/*
 * Builds login posts in two forms: name and password, or a UserInfo from another sign-in source.
 * Both put the addTs timestamp and LogicFace.deviceId as udid into an inner JSON, DES-encrypt it
 * under cmd User and opt doLogin, and URL-encode the result after createHead. The post goes out
 * without observer registration, and any exception yields an empty APIDATA value.
 */
package com.milelio.syb.service.requestImp;

import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.logic.user.UserInfo;
import com.milelio.syb.service.request.Request;
import com.milelio.syb.util.DES;
import com.milelio.syb.util.MyEncode;
import com.milelio.syb.util.json.JSONException;
import com.milelio.syb.util.json.JSONObject;

import java.net.URLEncoder;

/**
 * 登录请求
 *
 */

public class LoginRequest extends Request{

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
			api_data.put("opt", "doLogin");
			JSONObject data = new JSONObject();
			addTs(data);
			data.put("user_name", name);
			data.put("pwd", pwd);
			data.put("udid", LogicFace.deviceId);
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
	 * Variant for accounts carried by a UserInfo: user_name comes from info.exts.user_id, and no
	 * password is sent.
	 */
	private String createAPI_data(UserInfo info){
		JSONObject api_data = new JSONObject();
		try {
			api_data.put("cmd", "User");
			api_data.put("opt", "doLogin");
			JSONObject data = new JSONObject();
			addTs(data);
			data.put("user_name", info.exts.user_id);
			data.put("udid", LogicFace.deviceId);
			int type = info.from;
			// Sources 1 to 4 each add from and the exts object for that source. Any other value
			// leaves both keys out, so the server sees only user_name, udid and ts.
			switch(type){
			case 1:
				data.put("from", type);
				data.put("exts",info.exts.getJsonObject(type));
				break;
			case 2:
				data.put("from", type);
				data.put("exts",info.exts.getJsonObject(type));
				break;
			case 3:
				data.put("from", type);
				data.put("exts",info.exts.getJsonObject(type));
				break;
			case 4:
				data.put("from", type);
				data.put("exts",info.exts.getJsonObject(type));
				break;
			default:
				break;
			}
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
	private String createData(UserInfo info){
		StringBuffer sb = new StringBuffer();
		String head = createHead();
		String api_data = createAPI_data(info);
		api_data = URLEncoder.encode(api_data);
		sb.append(head ).append(api_data);
		return sb.toString();
	}
	
	public void getJSONResponse(String name,String pwd){
		try {
			sendPostRequest(createData(name,pwd),false);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Overload that sends the UserInfo body. info and info.exts must be non-null; otherwise the
	 * failure is caught during building and the post goes out with an empty APIDATA.
	 */
	public void getJSONResponse(UserInfo info){
		try {
			sendPostRequest(createData(info),false);
		} catch (Exception e) {
		}
	}
}
