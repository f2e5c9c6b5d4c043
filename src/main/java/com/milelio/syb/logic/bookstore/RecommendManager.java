/*
 * Loads paged recommendation lists. getRecommendData removes existing HttpObservable observers,
 * shows a cancellable dialog and sends a RecomRequest for the page. parseRecommList decodes the
 * reply into BookListItem entries through the inherited checkStatus, getTotal and getList. The
 * total taken from the first reply after clear is kept and exposed by getNum for paging.
 */
package com.milelio.syb.logic.bookstore;

import android.content.DialogInterface;
import android.os.Handler;

import com.milelio.syb.R;
import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.logic.model.store.BookListItem;
import com.milelio.syb.service.http.HttpObservable;
import com.milelio.syb.service.requestImp.recommend.RecomRequest;
import com.milelio.syb.util.DES;
import com.milelio.syb.util.MyEncode;
import com.milelio.syb.util.ProgressDialogUtil;
import com.milelio.syb.util.Util;
import com.milelio.syb.util.json.JSONException;
import com.milelio.syb.util.json.JSONObject;

import java.util.ArrayList;

/**
 * <b>项目名称：</b>syb<br/>
 * <b>类名称：</b><br/>
 * <b>类描述：</b>推荐、精品模式管理类，用于接受服务端处理过的数据并传送相应的数据给handler转给view层，
 * 并处理其他逻辑<br/>
 * 
 */
public class RecommendManager extends JsonManager {
	private static RecommendManager instance = null;
	private ProgressDialogUtil pd;
	/**
	 * Set only while it is 0, so later pages keep the first value until clear resets it for a new
	 * listing.
	 */
	private int total;

	private RecommendManager() {
		
	}

	public static RecommendManager getInstance() {
		if (instance == null) {
			instance = new RecommendManager();
		}
		return instance;
	}
	
	public int getNum(){
    	return total;
    }

	public void registerHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * All HttpObservable observers are removed before the dialog is shown and the request is sent.
	 */
	public void getRecommendData(int page) {
		HttpObservable.getInstance().deleteObservers();
		initProgressDialogCancel();
		pd.showProgress();
		RecomRequest request = new RecomRequest();
		request.setHandler(handler);
		request.getJSONResponse(page);
	}

	/**
	 * Returns null when result is missing, checkStatus rejects it, data or list is absent, or any
	 * exception is thrown. Otherwise it returns the list built by getList.
	 */
	public ArrayList<BookListItem> parseRecommList(Object object) {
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
						// For example, if the first page gives a total of 57, later pages leave 57
						// in place whatever they report, until clear sets it back to 0.
						if (total == 0) {
							total = getTotal(content);
						}
						if (content == null || !content.has("list")) {
							return null;
						} else {
							return getList(content);
						}
					}
				} else {
					return null;
				}
			} else {
				return null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public void clear(){
    	total = 0;
    }

	/**
	 * Cancelling calls noyifyHttp(1) and, unlike the balance and registration flows, leaves the
	 * current activity open.
	 */
	DialogInterface.OnCancelListener cancle_listener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			HttpObservable.getInstance().noyifyHttp(1);
		}
	};

	/**
	 * A new dialog is built for each request on the current activity, with flags true and false
	 * and the cancel listener.
	 */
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
}
