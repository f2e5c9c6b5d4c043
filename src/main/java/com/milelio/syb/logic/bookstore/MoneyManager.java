/*
 * Fetches the user's balance and turns the reply into a two-slot array, using one shared instance.
 * getMoney builds a progress dialog on LogicFace.currentActivity, shows it, and sends a
 * BalanceRequest to the stored handler. When the reply reaches that handler, doMoney parses it and
 * closeProgressDialog hides the dialog. registerHandler must run before getMoney, because the
 * request takes whatever handler is stored at that moment.
 */
package com.milelio.syb.logic.bookstore;

import android.content.DialogInterface;
import android.os.Handler;

import com.milelio.syb.R;
import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.service.http.HttpObservable;
import com.milelio.syb.service.requestImp.more.BalanceRequest;
import com.milelio.syb.util.DES;
import com.milelio.syb.util.MyEncode;
import com.milelio.syb.util.ProgressDialogUtil;
import com.milelio.syb.util.Util;
import com.milelio.syb.util.json.JSONException;
import com.milelio.syb.util.json.JSONObject;

public class MoneyManager {
	private ProgressDialogUtil pd;
	private static MoneyManager instance = null;
	private Handler handler = null;

	private MoneyManager() {

	}
	

	public static MoneyManager getInstance() {
		if (instance == null) {
			instance = new MoneyManager();
		}
		return instance;
	}

	public void registerHandler(Handler handler) {
		this.handler = handler;
	}
	
	/**
	 * Returns null unless result is "1000" and data is present. Otherwise data goes through
	 * DES.decryptDES and Util.getServiceInternal and is parsed into [balance, redbag], and a slot
	 * stays null when its key is absent. Any exception is printed and the array as built so far is
	 * returned, so it can be null or partly filled.
	 */
	public String[] doMoney(Object object) {
		JSONObject json = (JSONObject)object;
		String[] temp = null;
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
							return temp;
						} else {
							temp = new String[2];
							if(content.has("balance")){
								temp[0] = content.getString("balance");
							}
							if(content.has("redbag")){
								temp[1] = content.getString("redbag");
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			return temp;
		}
		return temp;
	}
	
	public void getMoney(){
		initProgressDialogCancel();
		pd.showProgress();
		BalanceRequest request = new BalanceRequest();
    	request.setHandler(handler);
    	request.getJSONResponse();
	}
	
	/**
	 * Cancelling the dialog calls noyifyHttp(3) and then finishes the current activity, so backing
	 * out of the wait also leaves the screen.
	 */
	DialogInterface.OnCancelListener cancle_listener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			HttpObservable.getInstance().noyifyHttp(3);
			LogicFace.currentActivity.finish();
		}
	};
	
	/**
	 * A new dialog is built on each call so it belongs to whichever activity is current at that
	 * time.
	 */
	private void initProgressDialogCancel(){
		pd = null;
		pd = new ProgressDialogUtil(LogicFace.currentActivity, "", LogicFace.currentActivity
				.getResources().getText(R.string.processing).toString(), false,false,cancle_listener);
	}
	
	public void closeProgressDialog(){
		if(pd!=null){
			pd.closeProgress();
		}
	}
	
	public void showProgress(){
		if(pd!=null){
			pd.showProgress();
		}
	}
	
}
