/*
 * Creates a payment order on the server (cmd User, opt createOrder) for the given amount and mode.
 * getJSONResponse builds the body through createData and createAPI_data, then posts it with
 * sendPostRequest. The inner fields are signed with a digest and DES-encrypted before they go into
 * the outer JSON under data.
 */
package com.milelio.syb.service.requestImp.alipay;

import com.milelio.syb.logic.FusionCode;
import com.milelio.syb.service.request.Request;
import com.milelio.syb.util.DES;
import com.milelio.syb.util.MyEncode;
import com.milelio.syb.util.Util;
import com.milelio.syb.util.json.JSONException;
import com.milelio.syb.util.json.JSONObject;

public class OrderRequest extends Request {

	private String createData(int money,int mode) {
		StringBuffer sb = new StringBuffer();
		String head = createHead();
		String api_data = createAPI_data(money, mode);
		api_data = java.net.URLEncoder.encode(api_data);
		sb.append(head).append(api_data);
		return sb.toString();
	}

	private String createAPI_data(int money,int mode) {
		JSONObject api_data = new JSONObject();
		try {
			api_data.put("cmd", "User");
			api_data.put("opt", "createOrder");

			JSONObject data = new JSONObject();
			addTs(data);
			data.put("user_id", FusionCode.use_id);
			data.put("rctype5", 0);
			data.put("rcid6", 0);
			data.put("mode", mode);
			data.put("type", 2);
			data.put("amount", money);
			// The digest input is joined as text, not summed, because use_id + "" turns the chain
			// into string concatenation. So user 7, money 100 and mode 1 give "710012" followed by
			// the MyEncode.a4() value. The literal 2 here must stay equal to the type field above.
			data.put("digest", Util.getDigest(FusionCode.use_id + ""
					+ money + mode + 2 + MyEncode.a4()));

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

	public void getJSONResponse(int money,int mode) {
		try {
			sendPostRequest(createData(money, mode), false);
		} catch (Exception e) {
		}
	}
}
