/*
 * Uploads the reading position in a book with "doMark" under the "Book" command. createAPI_data
 * builds a progress object from a PageFactoryNode and nests it with the user and book ids inside
 * the encrypted "data" field. createData prefixes the URL-encoded envelope with createHead's
 * output, and getJSONResponse posts it.
 */
package com.milelio.syb.service.requestImp.book;

import com.milelio.syb.logic.model.PageFactoryNode;
import com.milelio.syb.service.request.Request;
import com.milelio.syb.util.DES;
import com.milelio.syb.util.MyEncode;
import com.milelio.syb.util.json.JSONException;
import com.milelio.syb.util.json.JSONObject;

import java.net.URLEncoder;

public class SyncBookProgressUpRequest extends Request {
	private String createData(String userid, int bookid, PageFactoryNode tempNode) {
		StringBuffer sb = new StringBuffer();
		String head = createHead();
		String api_data = createAPI_data(userid, bookid, tempNode);
		api_data = URLEncoder.encode(api_data);
		sb.append(head).append(api_data);
		return sb.toString();
	}

	private String createAPI_data(String userid, int bookid, PageFactoryNode tempNode) {
		JSONObject api_data = new JSONObject();
		try {
			api_data.put("cmd", "Book");
			api_data.put("opt", "doMark");

			JSONObject progress = new JSONObject();
			// addTs is applied to the nested progress object, not to the outer data object as in
			// the other requests.
			addTs(progress);
			// htmlName must be a decimal integer. Something like "12a" throws
			// NumberFormatException, and a null tempNode throws NullPointerException. Both are
			// caught below, giving an empty envelope.
			progress.put("chapter_id", Integer.parseInt(tempNode.htmlName));
			progress.put("start_p", tempNode.tagPCount);
			// Sends one less than pSize, so a pSize of 5 gives start_pos 4, and a pSize of 0 gives
			// -1.
			progress.put("start_pos", tempNode.pSize - 1);

			JSONObject data = new JSONObject();
			data.put("user_id", userid);
			data.put("book_id", bookid);
			data.put("progress", progress);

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

	public void getJSONResponse(String userid, int bookid, PageFactoryNode tempNode) {
		String data;
		try {
			data = createData(userid, bookid, tempNode);
			sendPostRequest(data, false);
		} catch (Exception e) {
		}
	}
}
