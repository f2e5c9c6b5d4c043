/*
 * Reports the outcome of an order to the server (cmd User, opt updateOrder). The order id, result
 * and amount go into an inner object, which is signed with a digest, DES-encrypted with the
 * MyEncode.a1() key and placed under data. createData then puts the head from Request in front,
 * and getJSONResponse posts the body.
 */
package com.milelio.syb.service.requestImp.alipay;

import com.milelio.syb.service.request.Request;
import com.milelio.syb.util.DES;
import com.milelio.syb.util.MyEncode;
import com.milelio.syb.util.Util;
import com.milelio.syb.util.json.JSONException;
import com.milelio.syb.util.json.JSONObject;

public class OrderUpdateRequest extends Request {

	private String createData(String order_id, String result, String mount) {
		StringBuffer sb = new StringBuffer();
		String head = createHead();
		String api_data = createAPI_data(order_id, result, mount);
		api_data = java.net.URLEncoder.encode(api_data);
		sb.append(head).append(api_data);
		return sb.toString();
	}

	private String createAPI_data(String order_id, String result, String mount) {
		JSONObject api_data = new JSONObject();
		try {
			api_data.put("cmd", "User");
			api_data.put("opt", "updateOrder");

			JSONObject data = new JSONObject();
			addTs(data);
			data.put("order_id", order_id);
			data.put("result", result);
			data.put("amount", mount);
			data.put("transid", "");

			// The digest joins order_id, result and mount as text in that order. For example,
			// "A1", "1" and "50" give "A1150" plus the MyEncode.a4() value. The empty transid is
			// not part of the digest.
			data.put("digest", Util.getDigest(order_id + "" + result	+ mount + MyEncode.a4()));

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

	public void getJSONResponse(String order_id, String result, String mount) {
		try {
			sendPostRequest(createData(order_id, result, mount), false);
		} catch (Exception e) {
		}
	}
}
