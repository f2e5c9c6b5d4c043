/*
 * Fetches a book's comments one page at a time and parses each page into a list. getData resets
 * the stored total on page 1, shows a cancelable progress dialog and sends a CommentRequest to the
 * registered handler. parseCommList decodes the reply, records the total once per listing and
 * returns that page's items. Cancelling the dialog passes 3 to HttpObservable.noyifyHttp and
 * finishes the current activity.
 */
package com.milelio.syb.logic.bookstore;

import android.content.DialogInterface;
import android.os.Handler;

import com.milelio.syb.R;
import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.logic.model.store.CommentItem;
import com.milelio.syb.service.http.HttpObservable;
import com.milelio.syb.service.requestImp.book.CommentRequest;
import com.milelio.syb.util.DES;
import com.milelio.syb.util.MyEncode;
import com.milelio.syb.util.ProgressDialogUtil;
import com.milelio.syb.util.Util;
import com.milelio.syb.util.json.JSONException;
import com.milelio.syb.util.json.JSONObject;

import java.util.ArrayList;

public class CommentManager extends JsonManager{
	private ProgressDialogUtil pd;
	private static CommentManager instance;

	/**
	 * Total comment count; it is 0 until a page is parsed and is reset only when page 1 is
	 * requested.
	 */
	private int total;

	DialogInterface.OnCancelListener cancle_listener = new DialogInterface.OnCancelListener() {
		public void onCancel(DialogInterface arg0) {
			HttpObservable.getInstance().noyifyHttp(3);
			LogicFace.currentActivity.finish();
		}

	};

	private CommentManager() {

	}

	public static CommentManager getInstance() {
		if (instance == null) {
			instance = new CommentManager();
		}
		return instance;
	}

	public void showProgressDialog() {
		pd = null;
		pd = new ProgressDialogUtil(LogicFace.currentActivity, "",
				LogicFace.currentActivity.getText(R.string.processing)
						.toString(), true, false, cancle_listener);
		pd.showProgress();
	}

	/**
	 * This method also nulls pd, so a second close call does nothing.
	 */
	public void closeProgressDialog() {
		if (pd != null) {
			pd.closeProgress();
			pd = null;
		}
	}

	public void registerHandler(Handler handler) {
		this.handler = handler;
	}
	
	public int getNum(){
		return total;
	}
	

	/**
	 * Page 1 starts a fresh listing, so clearing total makes the next parseCommList read it again;
	 * later pages keep the earlier total.
	 */
	public void getData(String id, int page) {
		if (page == 1) {
			total = 0;
		}
		showProgressDialog();
		CommentRequest request = new CommentRequest();
		request.setHandler(handler);
		request.getJSONResponse(id, page);
	}
	
	/**
	 * Returns null when the result fails checkStatus, when data or list is absent, or when an
	 * exception occurs, so callers have to handle null.
	 */
	public ArrayList<CommentItem> parseCommList(Object response){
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
						// The total is read only while it is 0, so a listing whose total really is
						// 0 reads it again on every page.
						if(total==0){
							total = getTotal(dataJson);
						}
						if (dataJson != null && dataJson.has("list")) {
							return getCommList(dataJson);
						}
					}
				}
			}
		} catch (JSONException ex) {
			ex.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}
}
