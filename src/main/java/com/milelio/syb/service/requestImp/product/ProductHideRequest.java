/*
 * Hides shelf books. createAPI_data collects each book id into a JSON array, DES-encrypts the
 * payload and wraps it under cmd and opt. createData then URL-encodes the result after the
 * createHead prefix, and it is sent as a POST.
 */
package com.milelio.syb.service.requestImp.product;

import com.milelio.syb.logic.model.product.HidedBookItem;
import com.milelio.syb.service.request.Request;
import com.milelio.syb.util.DES;
import com.milelio.syb.util.MyEncode;
import com.milelio.syb.util.json.JSONArray;
import com.milelio.syb.util.json.JSONException;
import com.milelio.syb.util.json.JSONObject;

import java.net.URLEncoder;
import java.util.List;

public class ProductHideRequest extends Request {

	private String createData(List<HidedBookItem> items) {
		StringBuffer sb = new StringBuffer();
		String head = createHead();
		String api_data = createAPI_data(items);
		// Single-argument URLEncoder.encode uses the platform default charset, and only the JSON
		// body is encoded, not the head.
		api_data = URLEncoder.encode(api_data);
		sb.append(head).append(api_data);
		return sb.toString();

	}

	private String createAPI_data(List<HidedBookItem> items) {
		JSONObject api_data = new JSONObject();
		try {
			api_data.put("cmd", "User");
			api_data.put("opt", "hideShelfBook");

			JSONObject data = new JSONObject();
			addTs(data);

			JSONArray array = new JSONArray();
			int len = items.size();
			HidedBookItem item = null;
			for (int i = 0; i < len; i++) {
				item = items.get(i);
				array.put(item.book_id);
			}
			// user_id comes from the last item only. With an empty list, item is still null here,
			// so this throws, the generic catch prints it and an empty string is returned.
			data.put("user_id", item.user_id);
			data.put("book_id", array);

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

	public void getJSONResponse(List<HidedBookItem> items) {
		try {
			sendPostRequest(createData(items), false);
		} catch (Exception e) {
		}
	}

}
