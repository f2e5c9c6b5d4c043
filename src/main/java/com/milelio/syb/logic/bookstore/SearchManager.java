/*
 * Runs paged keyword searches. getSearchData shows a cancellable dialog and sends the key and page
 * through SearchRequest to the stored handler. parseList decodes the reply into BookListItem
 * entries with the inherited getList, and stores the count from getTotal in total, which getNum
 * reads.
 */
package com.milelio.syb.logic.bookstore;

import android.content.DialogInterface;
import android.os.Handler;

import com.milelio.syb.R;
import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.logic.model.store.BookListItem;
import com.milelio.syb.service.http.HttpObservable;
import com.milelio.syb.service.requestImp.search.SearchRequest;
import com.milelio.syb.util.DES;
import com.milelio.syb.util.MyEncode;
import com.milelio.syb.util.ProgressDialogUtil;
import com.milelio.syb.util.Util;
import com.milelio.syb.util.json.JSONException;
import com.milelio.syb.util.json.JSONObject;

import java.util.ArrayList;

public class SearchManager extends JsonManager {
	private static SearchManager instance = null;
	private ProgressDialogUtil pd;
	private int total;

	private SearchManager() {
		
	}

	public static SearchManager getInstance() {
		if (instance == null) {
			instance = new SearchManager();
		}
		return instance;
	}

	public void registerHandler(Handler handler) {
		this.handler = handler;
	}
	
	public int getNum(){
    	return total;
    }

	public void getSearchData(String key,int page) {
		initProgressDialogCancel();
		pd.showProgress();
		SearchRequest request = new SearchRequest();
		request.setHandler(handler);
		request.getJSONResponse(key,page);
	}

	/**
	 * Returns null on a missing result, a rejected status, missing data or list, or any exception.
	 * Otherwise it returns the list built by getList.
	 */
	public ArrayList<BookListItem> parseList(Object object) {
		JSONObject json = (JSONObject) object;
		try {
			if (json.has("result")) {
				String result = json.getString("result").trim();
				if (checkStatus(result)) {
					if (json.has("data")) {
						String data = json.getString("data");
						data = Util.getServiceInternal(DES
								.decryptDES(data, MyEncode.a1()));
						JSONObject content = new JSONObject(data);
						// Unlike the recommendation listing, total is overwritten on every parsed
						// reply, so getNum reflects the most recent page. getTotal runs before the
						// list check, so it is read even when content has no list.
						total = getTotal(content);
						if (content == null || !content.has("list")) {
							return null;
						} else {
							return getList(content);
						}
					}
				} else {
					return null;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Cancelling calls noyifyHttp(1) and leaves the current activity open.
	 */
	DialogInterface.OnCancelListener cancle_listener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			HttpObservable.getInstance().noyifyHttp(1);
		}
	};

	public void initProgressDialogCancel() {
		pd = null;
		pd = new ProgressDialogUtil(LogicFace.currentActivity, "",
				LogicFace.currentActivity.getResources().getText(
						R.string.processing).toString(), true, false,
				cancle_listener);
	}

	public void closeProgressDialog() {
		if (pd != null) {
			pd.closeProgress();
		}
	}

	public void showProgress() {
		if (pd != null) {
			pd.showProgress();
		}
	}
	
	/**
	 * Sets total back to 0 until the next parseList call overwrites it.
	 */
	public void clear(){
    	total = 0;
    }
}
