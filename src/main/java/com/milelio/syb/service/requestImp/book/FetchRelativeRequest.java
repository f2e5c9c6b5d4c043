/*
 * Requests the list for one book using the "fetchRecomList" operation of the "Book" command.
 * createAPI_data encrypts the book id into "data". createData prefixes the URL-encoded envelope
 * with createHead's output, and getJSONResponse posts it.
 */
package com.milelio.syb.service.requestImp.book;

import com.milelio.syb.service.request.Request;
import com.milelio.syb.util.DES;
import com.milelio.syb.util.MyEncode;
import com.milelio.syb.util.json.JSONException;
import com.milelio.syb.util.json.JSONObject;

import java.net.URLEncoder;

public class FetchRelativeRequest extends Request {
	private String createData(String id) {
		StringBuffer sb = new StringBuffer();
		String head = createHead();
		String api_data = createAPI_data(id);
		api_data = URLEncoder.encode(api_data);
		sb.append(head).append(api_data);
		return sb.toString();
	}

	private String createAPI_data(String id) {
		JSONObject api_data = new JSONObject();
		try {
			api_data.put("cmd", "Book");
			api_data.put("opt", "fetchRecomList");

			JSONObject data = new JSONObject();
			addTs(data);
			// The book id is the only field besides whatever addTs adds.
			data.put("book_id", id);
			String desc_data = DES.encryptDES(data.toString(), MyEncode.a1());
			api_data.put("data", desc_data);

			return api_data.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// On a caught exception an empty envelope is used, and the request still goes out with the
		// head alone.
		return "";
	}

	public void getJSONResponse(String id) {
		String data;
		try {
			data = createData(id);
			sendPostRequest(data, false);
		} catch (Exception e) {
		}
	}
}
