/*
 * Sends a paged keyword search as Search/getSearchList. getJSONResponse passes the keyword and
 * page down to createAPI_data, which builds the inner object, DES-encrypts it and wraps it with
 * cmd and opt. createData URL-encodes that after the createHead prefix, and the result is posted
 * through sendPostRequest with the flag true.
 */
package com.milelio.syb.service.requestImp.search;

import com.milelio.syb.service.request.Request;
import com.milelio.syb.util.DES;
import com.milelio.syb.util.MyEncode;
import com.milelio.syb.util.json.JSONException;
import com.milelio.syb.util.json.JSONObject;

import java.net.URLEncoder;

/**
 * 搜索的请求类
 */
public class SearchRequest extends Request{
	
	public SearchRequest() {
		
	}
	
	/**
	 * 最终的API_DATA
	 */
	private String createData (String key, int page) {
		StringBuffer sb = new StringBuffer();
		String head = createHead();
		String api_data = createAPI_data(key, page);
		api_data = URLEncoder.encode(api_data);
		sb.append(head)
		.append(api_data);
		
		return sb.toString();
		
	}
	
	/**
	 * 创建API_DATA
	 */
	private String createAPI_data(String key, int page) {
		JSONObject api_data = new JSONObject();
		try {
			api_data.put("cmd", "Search");
			api_data.put("opt", "getSearchList");
			
			JSONObject data = new JSONObject();
			addTs(data);
			data.put("keyword", key);
			// page goes in as a JSON number, while perpage is fixed at 10 whatever the caller
			// wants.
			data.put("page", page);
			data.put("perpage", 10);
			
			String desc_data = DES.encryptDES(data.toString(), MyEncode.a1());
			api_data.put("data", desc_data);
			return api_data.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e){
			e.printStackTrace();
		}
		
		return "";
	}
	
	/**
     * 获取搜索结果列表
     */
    public void getJSONResponse(String key, int page) {
        // Any failure, including one from the post itself, is swallowed without logging, so a
        // caller sees nothing on error.
        try {
        	sendPostRequest(createData(key, page), true);
        } catch (Exception e) {
        }
    }
}
