/*
 * Uploads one byte range of a local file for a share transaction, through action UPLOAD of
 * Book/doShareBook. getJSONResponse reads bytes start to end from the file and derives a checksum
 * from exactly those bytes. Only then does it build the encrypted JSON that carries the checksum,
 * so the two always describe the same fragment. The head-prefixed string and the raw bytes then go
 * together to sendUploadPostRequest.
 */
package com.milelio.syb.service.requestImp.sharebook;

import com.milelio.syb.service.database.FileHelper;
import com.milelio.syb.service.request.Request;
import com.milelio.syb.util.DES;
import com.milelio.syb.util.MyEncode;
import com.milelio.syb.util.Util;
import com.milelio.syb.util.json.JSONException;
import com.milelio.syb.util.json.JSONObject;

import java.net.URLEncoder;

/**
 * 上传从服务器返回的分片
 * 
 */
public class ShareUploadRequest extends Request {

	public ShareUploadRequest() {
	}


	/**
	 * 最终的API_DATA
	 */
	private String createData(String tran_id, String hash, String start, 
			String end, String length, String checksum) {
		StringBuffer sb = new StringBuffer();
		String head = createHead();
		String api_data = createAPI_data( tran_id, hash, start, end, 
				length, checksum);
		api_data = URLEncoder.encode(api_data);
		// Unlike the other requests, a trailing & is appended after the encoded data.
		sb.append(head).append(api_data).append("&");

		return sb.toString();
	}

	/**
	 * 创建API_DATA
	 */
	private String createAPI_data(String tran_id, String hash, String start, 
			String end, String length, String checksum) {
		JSONObject api_data = new JSONObject();
		try {
			api_data.put("cmd", "Book");
			api_data.put("opt", "doShareBook");

			JSONObject data = new JSONObject();
			addTs(data);
			data.put("action", "UPLOAD");
			// No user_id is added; the fragment is tied to the share only by transaction_id and
			// hash.
			data.put("transaction_id", tran_id);
			data.put("hash", hash);
			data.put("start", start);
			data.put("end", end);
			data.put("length", length);
			data.put("checksum", checksum);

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

	/**
	 * 读取文件中 start 到 end 的分片，计算校验和后上传
	 */
	public void getJSONResponse(String tran_id, String hash, String start, 
			String end, String length, String file_path) {
		try {
			// start and end arrive as strings and are parsed here. A non-numeric value throws
			// NumberFormatException, which the catch below prints before anything is sent. The
			// same strings go unchanged into the JSON and to sendUploadPostRequest.
			byte[] stream_data = FileHelper.getFragmentString(file_path, 
					Integer.parseInt(start), Integer.parseInt(end));
			// The checksum must be computed before createData, because it is sealed inside the
			// encrypted payload.
			String checksum = Util.getFragmentMD5(stream_data);
			sendUploadPostRequest(createData(tran_id, hash, start, 
					end, length, checksum), stream_data, start, end);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
