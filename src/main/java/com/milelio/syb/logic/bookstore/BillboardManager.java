/*
 * Loads pages of the latest, free and charge book lists and parses each reply into BookListItem
 * objects. Each get method removes all observers from HttpObservable, builds and shows a
 * cancellable progress dialog, and sends its list request for the page. parseList saves the total
 * item count from the first reply and keeps it until clear() resets it; getNum returns that total.
 * The class has no getInstance, so each instance keeps its own total and dialog.
 */
package com.milelio.syb.logic.bookstore;

import android.content.DialogInterface;
import android.os.Handler;

import com.milelio.syb.R;
import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.logic.model.store.BookListItem;
import com.milelio.syb.service.http.HttpObservable;
import com.milelio.syb.service.requestImp.billbord.ChargeListRequest;
import com.milelio.syb.service.requestImp.billbord.FreeListRequest;
import com.milelio.syb.service.requestImp.billbord.LatestListRequest;
import com.milelio.syb.util.DES;
import com.milelio.syb.util.MyEncode;
import com.milelio.syb.util.ProgressDialogUtil;
import com.milelio.syb.util.Util;
import com.milelio.syb.util.json.JSONException;
import com.milelio.syb.util.json.JSONObject;

import java.util.ArrayList;

public class BillboardManager extends JsonManager {

	private ProgressDialogUtil pd;
	/**
	 * Zero means the total is not yet known, and parseList reads it again while it stays zero.
	 */
	private int total;// 总条数

	public void registerHandler(Handler handler) {
		this.handler = handler;
	}

	public int getNum() {
		return total;
	}

	public void getLatestData(int currentPage) {
		// Removes every observer on the shared HttpObservable before sending, so observers
		// registered earlier are dropped for every list type.
		HttpObservable.getInstance().deleteObservers();
		initProgressDialogCancel();
		pd.showProgress();
		LatestListRequest request = new LatestListRequest();
		request.setHandler(handler);
		request.getJSONResponse(currentPage);
	}

	public void getFreeData(int currentPage) {
		HttpObservable.getInstance().deleteObservers();
		initProgressDialogCancel();
		pd.showProgress();
		FreeListRequest request = new FreeListRequest();
		request.setHandler(handler);
		request.getJSONResponse(currentPage);
	}

	public void getMoneyData(int currentPage) {
		HttpObservable.getInstance().deleteObservers();
		initProgressDialogCancel();
		pd.showProgress();
		ChargeListRequest request = new ChargeListRequest();
		request.setHandler(handler);
		request.getJSONResponse(currentPage);
	}

	public ArrayList<BookListItem> parseList(Object object) {
		JSONObject json = (JSONObject) object;
		try {
			if (json.has("result") && checkStatus(json.getString("result"))) {
				if (json.has("data")) {
					String data = json.getString("data");
					data = Util.getServiceInternal(DES.decryptDES(data,
							MyEncode.a1()));
					JSONObject content = new JSONObject(data);
					// Only the first good reply sets the total: if page 1 gives 57, later pages
					// keep 57. Call clear() before switching lists, or the old total stays.
					if (total == 0) {
						total = getTotal(content);
					}
					if (content != null && content.has("list")) {
						// Building the items is left to the inherited getList(JSONObject), which
						// differs from the public getList methods here by its parameter.
						return getList(content);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public void clear() {
		// Resets total so the next parseList reads it again.
		total = 0;
	}

	/**
	 * 初始化DialogCancel
	 */
	DialogInterface.OnCancelListener cancle_listener = new DialogInterface.OnCancelListener() {
		public void onCancel(DialogInterface dialog) {
			// Cancelling only sends 1 to HttpObservable. Unlike the other managers, it does not
			// finish the activity.
			HttpObservable.getInstance().noyifyHttp(1);
		}
	};

	public void initProgressDialogCancel() {
		pd = null;
		pd = new ProgressDialogUtil(LogicFace.currentActivity, "", LogicFace.currentActivity
				.getResources().getText(R.string.processing).toString(), true,
				false, cancle_listener);

	}

	public void closeProgressDialog() {
		if (null != pd) {
			pd.closeProgress();
		}

	}

	public void showProgress() {
		if (null != pd) {
			pd.showProgress();
		}
	}
}
