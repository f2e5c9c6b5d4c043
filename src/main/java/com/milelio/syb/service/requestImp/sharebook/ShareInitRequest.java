/*
 * Starts sharing a file. getJSONResponse sends action INIT of Book/doShareBook with the user id
 * from FusionCode.use_id and the file's hash, name and size. createAPI_data DES-encrypts the inner
 * object and wraps it with cmd and opt. createData URL-encodes it after the createHead prefix, and
 * the result is posted through sendInitPostRequest rather than sendPostRequest.
 */
package com.milelio.syb.service.requestImp.sharebook;

import com.milelio.syb.logic.FusionCode;
import com.milelio.syb.service.request.Request;
import com.milelio.syb.util.DES;
import com.milelio.syb.util.MyEncode;
import com.milelio.syb.util.json.JSONException;
import com.milelio.syb.util.json.JSONObject;

import java.net.URLEncoder;

/**
 * 向服务器发出分享某本书的请求类
 */
public class ShareInitRequest extends Request{
	
	public ShareInitRequest() { }
	
	/**
	 * 最终的ShareInitRequest
	 */
	private String createData(String hash, String file_name, String file_size) {
		StringBuffer sb = new StringBuffer();
		String head = createHead();
		String api_data = createAPI_data(hash, file_name, file_size);
		api_data = URLEncoder.encode(api_data);
		sb.append(head).append(api_data);

		return sb.toString();
	}
	
	/**
	 * 创建ShareInitRequest
	 */
	private String createAPI_data(String hash, String file_name, String file_size) {
		JSONObject api_data = new JSONObject();
		try {
			api_data.put("cmd", "Book");
			api_data.put("opt", "doShareBook");

			JSONObject data = new JSONObject();
			addTs(data);
			data.put("action", "INIT");
			data.put("user_id", FusionCode.use_id);
			data.put("hash", hash);
			data.put("filename", file_name);
			// file_size is passed through as a string, so the caller decides its format; nothing
			// here checks that it is numeric.
			data.put("filesize", file_size);

			String desc_data = DES.encryptDES(data.toString(), MyEncode.a1());
			api_data.put("data", desc_data);
			return api_data.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// On any exception this empty string is returned, and the request still goes out with only
		// the head.
		return "";
	}
	
	public void getJSONResponse(String hash, String file_name, String file_size) {
		try {
			// Failures here are swallowed without logging, unlike the build errors above, which
			// print a stack trace.
			sendInitPostRequest(createData(hash, file_name, file_size));
		} catch (Exception e) {}
		
	}
	
}
