/*
 * Removes a set of books from the current user's favourites in one "unfavoriteBook" request under
 * the "User" command. createAPI_data turns the id list into a JSON array and encrypts it with the
 * user id into the "data" field. createData prefixes the URL-encoded envelope with createHead's
 * output, and getJSONResponse posts it.
 */
package com.milelio.syb.service.requestImp.book;

import com.milelio.syb.logic.FusionCode;
import com.milelio.syb.service.request.Request;
import com.milelio.syb.util.DES;
import com.milelio.syb.util.MyEncode;
import com.milelio.syb.util.json.JSONArray;
import com.milelio.syb.util.json.JSONException;
import com.milelio.syb.util.json.JSONObject;

import java.net.URLEncoder;
import java.util.List;

public class DeleteFavoriteRequest extends Request {
	private String createData(List<String> ids) {
		StringBuffer sb = new StringBuffer();
		String head = createHead();
		String api_data = createAPI_data(ids);
		api_data = URLEncoder.encode(api_data);
		sb.append(head).append(api_data);
		return sb.toString();
	}

	private String createAPI_data(List<String> ids) {
		JSONObject api_data = new JSONObject();
		try {
			api_data.put("cmd", "User");
			api_data.put("opt", "unfavoriteBook");

			JSONObject data = new JSONObject();
			addTs(data);
			data.put("user_id", FusionCode.use_id);
			JSONArray array = new JSONArray();
			int len = ids.size();
			// Copies the ids in list order, and duplicates are kept. An empty list sends an empty
			// array. A null list throws at size(), which the catch turns into an empty envelope.
			for (int i = 0; i < len; i++) {
				String temp = ids.get(i);
				array.put(temp);
			}
			// Here book_id holds an array. The single-book requests send a plain value.
			data.put("book_id", array);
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

	public void getJSONResponse(List<String> ids) {
		String data;
		try {
			data = createData(ids);
			sendPostRequest(data, false);
		} catch (Exception e) {
		}
	}
}
