/*
 * Asks the server whether the user owns a book and reads the answer. getStatus sends a
 * BuyRecordRequest only when FusionCode.hasLogin is set, with the reply going to the handler from
 * registerHandler. doStatus then parses that reply.
 */
package com.milelio.syb.logic.bookstore;

import android.os.Handler;

import com.milelio.syb.logic.FusionCode;
import com.milelio.syb.service.requestImp.book.BuyRecordRequest;
import com.milelio.syb.util.DES;
import com.milelio.syb.util.MyEncode;
import com.milelio.syb.util.Util;
import com.milelio.syb.util.json.JSONException;
import com.milelio.syb.util.json.JSONObject;

public class BuyRecordManager extends JsonManager{
	private static BuyRecordManager instance;
	private Handler handler = null;
	private BuyRecordManager(){	
	}

	public static BuyRecordManager getInstance() {
		if(instance==null){
			instance = new BuyRecordManager();
		}
		return instance;
	}
	
	public void registerHandler(Handler handel) {
		this.handler = handel;
	}
	
	/**
	 * Returns true only when result passes checkStatus and the decrypted data has own equal to
	 * "1". Any other value, a missing result, data or own key, or any exception returns false.
	 */
	public boolean doStatus(Object response){
		JSONObject responseJson = (JSONObject) response;
		try {
			if (responseJson.has("result")) {
				String str = responseJson.getString("result");
				if (checkStatus(str)) {
					if (responseJson.has("data")) {
						String data = responseJson.getString("data");
						data = Util.getServiceInternal(DES.decryptDES(data, MyEncode
								.a1()));
						JSONObject dataJson = new JSONObject(data);
						if(dataJson!=null && dataJson.has("own")){
							if(dataJson.getString("own").equals("1")){
								return true;
							}
						}
					}
				}
			}
		} catch (JSONException ex) {
			ex.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}
	
	public void getStatus(String bookId){
		if(FusionCode.hasLogin){
			BuyRecordRequest request = new BuyRecordRequest();
			request.setHandler(handler);
			request.getJSONResponse(bookId);
		}
	}
}
