/*
 * Fetches one page at a time of the books in a category and turns each reply into a list. getData
 * zeroes the stored total when page 1 is asked for, drops all HttpObservable observers, shows a
 * cancelable progress dialog and sends a CategoryDetailRequest whose reply goes to the caller's
 * handler. parseList then checks the reply's status, decrypts its data field, keeps the total only
 * while it is still zero, and returns the parsed list. Cancelling the dialog notifies
 * HttpObservable with code 3 and sends the detail screen back when one is open.
 */
package com.milelio.syb.logic.bookstore;

import android.content.DialogInterface;
import android.os.Handler;

import com.milelio.syb.R;
import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.logic.model.store.BookListItem;
import com.milelio.syb.service.http.HttpObservable;
import com.milelio.syb.service.requestImp.sort.CategoryDetailRequest;
import com.milelio.syb.util.DES;
import com.milelio.syb.util.MyEncode;
import com.milelio.syb.util.ProgressDialogUtil;
import com.milelio.syb.util.Util;
import com.milelio.syb.util.json.JSONException;
import com.milelio.syb.util.json.JSONObject;

import java.util.ArrayList;

/**
 * 分类书籍列表管理类
 */
public class SortBookManager extends JsonManager {
	/**
	 * Count read from the first parsed page of a listing; zero until then, and reset by a page-1
	 * request or clear().
	 */
	private int total;
	private static SortBookManager instance;
	private SortBookManager() {
	}
	/**
	 * Created on the first call, then the same object is returned every time.
	 */
	public static SortBookManager getInstance() {
		if (instance == null)
			instance = new SortBookManager();
		return instance;
	}
	public void getData(String cid, int page, boolean isFree, Handler handler) {
		// Page 1 starts a new listing, so the total is zeroed to let parseList take it from this
		// reply.
		if (page == 1) {
			this.total = 0;
		}
		HttpObservable.getInstance().deleteObservers();
		// The dialog is rebuilt on each request so it belongs to whatever
		// LogicFace.currentActivity is at that moment.
		initProgressDialogCancel();
		pd.showProgress();
		CategoryDetailRequest request = new CategoryDetailRequest();
		request.setHandler(handler);
		request.getJSONResponse(cid, page, isFree);		
	}
	/**
	 * Expects a JSONObject; returns null when result is missing or fails checkStatus, when data or
	 * list is absent, or when decoding or parsing throws.
	 */
	public ArrayList<BookListItem> parseList(Object object) {
		JSONObject json = (JSONObject) object;
		try {
			if (json.has("result")
					&& this.checkStatus(json.getString("result"))) {
				if (json.has("data")) {
					String data = json.getString("data");
					// The data field is decrypted with DES.decryptDES using the key from
					// MyEncode.a1(), then passed through Util.getServiceInternal before being
					// parsed as JSON.
					data = Util.getServiceInternal(DES.decryptDES(data,
							MyEncode.a1()));
					JSONObject temp = new JSONObject(data);
					// Only the first page sets the total; later pages leave it unchanged.
					if (this.total == 0)
						this.total = this.getTotal(temp);
					if (temp != null && temp.has("list")) {
						return this.getList(temp);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}
	private ProgressDialogUtil pd;
	/**
	 * 初始化进度对话框 可取消
	 */
	public void initProgressDialogCancel() {
		pd = null;
		pd = new ProgressDialogUtil(LogicFace.currentActivity, "", LogicFace.currentActivity.getResources().getText(R.string.processing).toString(),
				true, false, cancle_listener);
	}
	/**
	 * Runs when the user cancels the dialog: observers get code 3 through noyifyHttp, then the
	 * detail activity, if any, goes back.
	 */
	DialogInterface.OnCancelListener cancle_listener = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			HttpObservable observable = HttpObservable.getInstance();
			observable.noyifyHttp(3);
			if (LogicFace.detailActivity != null)
				LogicFace.detailActivity.backView();
		}
	};
	public void closeProgressDialog() {
		if (pd != null) {
			pd.closeProgress();
		}
	}
	public void showProgress() {
		if (pd != null)
			pd.showProgress();
	}
	public int getNum() {
		return this.total;
	}
	public void clear() {
		this.total = 0;
	}
}
