/*
 * Requests one page of recommendations as a DES-encrypted payload under cmd list and opt getRecom.
 * The payload is URL-encoded after the createHead prefix and posted.
 */
package com.milelio.syb.service.requestImp.recommend;

import com.milelio.syb.service.request.Request;
import com.milelio.syb.util.DES;
import com.milelio.syb.util.MyEncode;
import com.milelio.syb.util.json.JSONException;
import com.milelio.syb.util.json.JSONObject;

import java.net.URLEncoder;

public class RecomRequest extends Request {

	private String createData(int page) {
		StringBuffer sb = new StringBuffer();
		String head = createHead();
		String api_data = createAPI_data(page);
		api_data = URLEncoder.encode(api_data);
		sb.append(head).append(api_data);
		return sb.toString();
	}

	private String createAPI_data(int page) {
		JSONObject api_data = new JSONObject();
		try {
			api_data.put("cmd", "list");
			api_data.put("opt", "getRecom");

			JSONObject data = new JSONObject();
			addTs(data);

			data.put("page", page);
			// perpage is fixed at 10, and only page comes from the caller.
			data.put("perpage", 10);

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

	public void getJSONResponse(int page) {
		try {
			// Other requests in these files pass false as the second argument to sendPostRequest,
			// but this one passes true.
			sendPostRequest(createData(page), true);
		} catch (Exception e) {
		}
	}

}
