/*
 * Fetches the category list through Category/getCategoryList, whose inner object holds only what
 * addTs adds. createAPI_data encrypts that object with DES and wraps it with cmd and opt.
 * createData URL-encodes it after the createHead prefix, and getJSONResponse posts it via
 * sendPostRequest with the flag false.
 */
package com.milelio.syb.service.requestImp.sort;

import com.milelio.syb.service.request.Request;
import com.milelio.syb.util.DES;
import com.milelio.syb.util.MyEncode;
import com.milelio.syb.util.json.JSONException;
import com.milelio.syb.util.json.JSONObject;

import java.net.URLEncoder;

/**
 * 获取图书分类列表
 */
public class CategoryRequest extends Request{
	
	public CategoryRequest() {
		
	}
	
	/**
	 * 最终的API_DATA
	 */
	private String createData () {
		StringBuffer sb = new StringBuffer();
		String head = createHead();
		String api_data = createAPI_data();
		api_data = URLEncoder.encode(api_data);
		sb.append(head)
		.append(api_data);
		
		return sb.toString();
		
	}
	
	/**
	 * 创建API_DATA
	 */
	private String createAPI_data() {
		JSONObject api_data = new JSONObject();
		try {
			api_data.put("cmd", "Category");
			api_data.put("opt", "getCategoryList");
			
			JSONObject data = new JSONObject();
			addTs(data);
			
			
			// Even with no parameters, the data is encrypted with the key from MyEncode.a1, the
			// same as every other request here.
			String desc_data = DES.encryptDES(data.toString(), MyEncode.a1());
			api_data.put("data", desc_data);
			return api_data.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e){
			e.printStackTrace();
		}
		
		// Reached only on an exception, which leaves createData to send the head with an empty
		// encoded payload.
		return "";
	}
	
	/**
     * 获取分类列表
     */
    public void getJSONResponse() {
        try {
        	sendPostRequest(createData(), false);
        } catch (Exception e) {
        }
    }
}
