/*
 * Reports the current user as active. FusionCode.use_id and LogicFace.deviceId go into a payload
 * that is DES-encrypted and wrapped under cmd Report and opt doActiveUserStats, then URL-encoded
 * after the createHead prefix and posted. It takes no arguments because both ids come from static
 * fields.
 */
package com.milelio.syb.service.requestImp.report;

import com.milelio.syb.logic.FusionCode;
import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.service.request.Request;
import com.milelio.syb.util.DES;
import com.milelio.syb.util.MyEncode;
import com.milelio.syb.util.json.JSONException;
import com.milelio.syb.util.json.JSONObject;

import java.net.URLEncoder;

public class ReportActiveUserRequest extends Request {
	private String createData() {
		StringBuffer sb = new StringBuffer();
		String head = createHead();
		String api_data = createAPI_data();
		api_data = URLEncoder.encode(api_data);
		sb.append(head).append(api_data);
		return sb.toString();
	}

	private String createAPI_data() {
		JSONObject api_data = new JSONObject();
		try {
			api_data.put("cmd", "Report");
			api_data.put("opt", "doActiveUserStats");
			JSONObject data = new JSONObject();
			addTs(data);
			data.put("user_id", FusionCode.use_id);
			// The device id is sent under the key "mac" and is read when the request is built, so
			// a later change to LogicFace.deviceId does not affect a request already sent.
			data.put("mac",LogicFace.deviceId);
			String desc_data = DES
					.encryptDES(data.toString(), MyEncode.a1());

			api_data.put("data", desc_data);

			return api_data.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	public void getJSONResponse() {
		try {
			sendPostRequest(createData(), false);
		} catch (Exception e) {
		}
	}
}
