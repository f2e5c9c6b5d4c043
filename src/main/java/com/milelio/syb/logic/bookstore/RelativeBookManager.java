/*
 * Fetches books related to a given book. getInfo sends the id through FetchRelativeRequest to the
 * registered handler without showing any progress dialog. doInfo parses the reply into a
 * RelativeBookItem holding two lists, recoms and others. registerHandler must come first, because
 * getInfo uses whatever handler is stored.
 */
package com.milelio.syb.logic.bookstore;

import android.os.Handler;

import com.milelio.syb.logic.model.store.RelativeBookItem;
import com.milelio.syb.logic.model.store.RelativeItem;
import com.milelio.syb.service.requestImp.book.FetchRelativeRequest;
import com.milelio.syb.util.DES;
import com.milelio.syb.util.MyEncode;
import com.milelio.syb.util.Util;
import com.milelio.syb.util.json.JSONArray;
import com.milelio.syb.util.json.JSONException;
import com.milelio.syb.util.json.JSONObject;

/**
 * <b>项目名称：</b>syb<br/>
 * <b>类名称：</b><br/>
 * <b>类描述：</b>相关书籍管理类，用于接受服务端处理过的数据并传送相应的数据给handler转给view层，
 * 并处理其他逻辑<br/>
 * 
 */
public class RelativeBookManager{
	private static RelativeBookManager instance = null;
	private Handler handler = null;

	private RelativeBookManager() {
		
	}

	public static RelativeBookManager getInstance() {
		if (instance == null) {
			instance = new RelativeBookManager();
		}
		return instance;
	}

	public void registerHandler(Handler handler) {
		this.handler = handler;
	}
	
	/**
	 * Returns null unless result is "1000" and data exists. Each recom entry goes to recoms and
	 * each other entry goes to others, with book_id, name and cover copied when present. If an
	 * exception is thrown mid-parse, the item built so far is returned, so a caller can get a
	 * partly filled item rather than null.
	 */
	public RelativeBookItem doInfo(Object object) {
		JSONObject json = (JSONObject) object;
		RelativeBookItem item = null;
		if (json.has("result")) {
			try {
				String result = json.getString("result").trim();
				if (result.equals("1000")) {
					if (json.has("data")) {
						String data = json.getString("data");
						data = Util.getServiceInternal(DES
								.decryptDES(data, MyEncode.a1()));
						JSONObject content = new JSONObject(data);
						if (content == null) {
							return item;
						} else {
							item = new RelativeBookItem();
							// The array variable is reused for both sections. For example, a reply
							// with four recom entries and no other key fills recoms with four
							// items and leaves others as RelativeBookItem created it.
							JSONArray array;
							if(content.has("recom")){
								array = content.getJSONArray("recom");
								int length = array.length();
								for(int i=0;i<length; i++) {
									RelativeItem relItem = new RelativeItem();
									JSONObject jsonobj = array.getJSONObject(i);
									// Missing keys leave the matching RelativeItem fields at their
									// defaults, so callers must handle null names or covers.
									if (jsonobj.has("book_id")) {
										relItem.book_id = jsonobj.getString("book_id");
									}
									if (jsonobj.has("name")) {
										relItem.name = jsonobj.getString("name");
									}
									if (jsonobj.has("cover")) {
										relItem.cover = jsonobj.getString("cover");
									}
									item.recoms.add(relItem);
								}
								
							}
							if(content.has("other")){
								array = content.getJSONArray("other");
								int length = array.length();
								for(int i=0;i<length; i++) {
									RelativeItem relItem = new RelativeItem();
									JSONObject jsonobj = array.getJSONObject(i);
									if (jsonobj.has("book_id")) {
										relItem.book_id = jsonobj.getString("book_id");
									}
									if (jsonobj.has("name")) {
										relItem.name = jsonobj.getString("name");
									}
									if (jsonobj.has("cover")) {
										relItem.cover = jsonobj.getString("cover");
									}
									item.others.add(relItem);
								}
							}
						}
						return item;
					} 
				} 
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} 
		return item;
	}

	public void getInfo(String id) {
		FetchRelativeRequest request = new FetchRelativeRequest();
		request.setHandler(handler);
		request.getJSONResponse(id);
	}
}
