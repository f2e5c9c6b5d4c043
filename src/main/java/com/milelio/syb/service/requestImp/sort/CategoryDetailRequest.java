/*
 * Fetches a page of books in one category through Category/getCateBookList. getJSONResponse passes
 * the category id, page and free flag to createAPI_data, which builds the inner object and
 * DES-encrypts it. createData URL-encodes the result after the head, and it is posted with
 * sendPostRequest and the flag true.
 */
package com.milelio.syb.service.requestImp.sort;

import com.milelio.syb.service.request.Request;
import com.milelio.syb.util.DES;
import com.milelio.syb.util.MyEncode;
import com.milelio.syb.util.json.JSONException;
import com.milelio.syb.util.json.JSONObject;

import java.net.URLEncoder;

/**
 * 获取分类下各书籍的类
 */
public class CategoryDetailRequest extends Request{
	
	public CategoryDetailRequest() {
		
	}
	
	/**
	 * 最终的API_DATA
	 */
	private String createData (String cid, int page, boolean isFree) {
		StringBuffer sb = new StringBuffer();
		String head = createHead();
		String api_data = createAPI_data(cid, page, isFree);
		api_data = URLEncoder.encode(api_data);
		sb.append(head)
		.append(api_data);
		
		return sb.toString();
		
	}
	
	/**
	 * 创建API_DATA
	 */
	private String createAPI_data(String cid, int page, boolean isFree) {
		JSONObject api_data = new JSONObject();
		try {
			api_data.put("cmd", "Category");
			api_data.put("opt", "getCateBookList");
			
			JSONObject data = new JSONObject();
			addTs(data);
			data.put("category_id", cid);
			data.put("page", page);
			data.put("perpage", 10);
			// The boolean becomes a string flag: isFree true sends free "1", and false sends "0".
			if(isFree) {
				data.put("free", "1");
			} else {
				data.put("free", "0");
			}
			// show_all is always "1" and perpage always 10, so callers control only the category,
			// the page and the free flag.
			data.put("show_all", "1");
			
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
     * 获取分类下的书籍列表
     */
    public void getJSONResponse(String cid, int page, boolean isFree) {
        try {
        	// Errors from building or posting are swallowed without logging.
        	sendPostRequest(createData(cid, page, isFree), true);
        } catch (Exception e) {
        }
    }
}
