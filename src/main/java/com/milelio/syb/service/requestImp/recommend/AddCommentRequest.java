/*
 * Posts a comment on a book. The book id, title, content and star value are DES-encrypted together
 * with the current user id and wrapped under cmd Comment and opt addComment. The result is
 * URL-encoded and appended to the createHead prefix before sendPostRequest.
 */
package com.milelio.syb.service.requestImp.recommend;

import com.milelio.syb.logic.FusionCode;
import com.milelio.syb.service.request.Request;
import com.milelio.syb.util.DES;
import com.milelio.syb.util.MyEncode;
import com.milelio.syb.util.json.JSONException;
import com.milelio.syb.util.json.JSONObject;

import java.net.URLEncoder;

public class AddCommentRequest extends Request {
	private String createData(String id, String title, String content,
			String num) {
		StringBuffer sb = new StringBuffer();
		String head = createHead();
		String api_data = createAPI_data(id, title, content, num);
		api_data = URLEncoder.encode(api_data);
		sb.append(head).append(api_data);
		return sb.toString();
	}

	private String createAPI_data(String id, String title, String content,
			String num) {
		JSONObject api_data = new JSONObject();
		try {
			api_data.put("cmd", "Comment");
			api_data.put("opt", "addComment");
			JSONObject data = new JSONObject();
			addTs(data);
			data.put("book_id", id);
			data.put("user_id", FusionCode.use_id);
			data.put("title", title);
			data.put("content", content);
			// num is sent unchanged as the string value of "star", and nothing here checks its
			// range.
			data.put("star", num);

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

	public void getJSONResponse(String id, String title, String content,
			String num) {
		try {
			// createData runs inside the try, so a failure there or in sending is caught and not
			// rethrown, and the caller gets no result from this method.
			sendPostRequest(createData(id, title, content, num), false);
		} catch (Exception e) {
		}
	}

}
