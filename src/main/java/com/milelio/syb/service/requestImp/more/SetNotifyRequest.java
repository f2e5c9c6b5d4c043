/*
 * Sets the notification status for the current user's device with cmd User and opt
 * setNotification. It reads the user id from FusionCode.user and the token from the static
 * LogicFace.deviceId, so both must be set beforehand. The status string from the caller is sent as
 * given inside the encrypted data field.
 */
package com.milelio.syb.service.requestImp.more;

import com.milelio.syb.logic.FusionCode;
import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.service.request.Request;
import com.milelio.syb.util.DES;
import com.milelio.syb.util.MyEncode;
import com.milelio.syb.util.json.JSONException;
import com.milelio.syb.util.json.JSONObject;

import java.net.URLEncoder;

public class SetNotifyRequest extends Request {
	private String createData(String status) {
		StringBuffer sb = new StringBuffer();
		String head = createHead();
		String api_data = createAPI_data(status);
		api_data = URLEncoder.encode(api_data);

		sb.append(head).append(api_data);

		return sb.toString();
	}
	
	private String createAPI_data(String status) {
		JSONObject api_data = new JSONObject();
		try {
			api_data.put("cmd", "User");
			api_data.put("opt", "setNotification");
			
			JSONObject data = new JSONObject();
			addTs(data);
			// If FusionCode.user is null, this dereference throws NullPointerException, which the
			// catch below handles.
			data.put("user_id", FusionCode.user.user_id);
			data.put("devicetoken", LogicFace.deviceId);
			data.put("status", status);
			String desc_data = DES.encryptDES(data.toString(), MyEncode.a1());
			api_data.put("data", desc_data);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Unlike the other requests, the outer object is returned even after a caught exception. A
		// failure after opt is set therefore yields JSON with cmd and opt but no data field.
		return api_data.toString();
	}
	
	public void getJSONResponse(String status) {
		try {
			sendPostRequest(createData(status), false);
		} catch (Exception e) {
		}
	}
}
