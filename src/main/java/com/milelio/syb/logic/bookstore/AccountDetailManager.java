/*
 * Fetches one page of a consume list from the server and turns the reply into AccountListItem
 * objects. getList builds a cancellable progress dialog, shows it, and sends a ConsumeListRequest
 * whose reply goes to the Handler set by registerHandler. doList decodes that reply and records
 * the count and page totals that getCounts and getPageNum return. The one shared instance keeps
 * the handler, the dialog and both totals between calls, so registerHandler should come before
 * getList. Nothing in this class closes the dialog except closeProgressDialog.
 */
package com.milelio.syb.logic.bookstore;

import android.content.DialogInterface;
import android.os.Handler;

import com.milelio.syb.R;
import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.logic.model.store.AccountListItem;
import com.milelio.syb.service.http.HttpObservable;
import com.milelio.syb.service.requestImp.more.ConsumeListRequest;
import com.milelio.syb.util.DES;
import com.milelio.syb.util.MyEncode;
import com.milelio.syb.util.ProgressDialogUtil;
import com.milelio.syb.util.ToastUtil;
import com.milelio.syb.util.Util;
import com.milelio.syb.util.json.JSONArray;
import com.milelio.syb.util.json.JSONException;
import com.milelio.syb.util.json.JSONObject;

import java.util.ArrayList;

public class AccountDetailManager {
	private ProgressDialogUtil pd;
	private static AccountDetailManager instance = null;
	/**
	 * Set only by doList from a parsed reply. If a later reply fails to parse, the values from the
	 * last good reply are kept.
	 */
	private int counts;
	private int pageNum;
	/**
	 * Null until registerHandler is called; getList passes it to the request as it is.
	 */
	private Handler handler = null;

	private AccountDetailManager() {
	}

	/**
	 * Creates the instance on the first call and returns that same object afterwards.
	 */
	public static AccountDetailManager getInstance() {

		if (instance == null) {
			instance = new AccountDetailManager();
		}
		return instance;
	}

	public void registerHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Returns null unless result is "1000", data is present and the decoded content has a list. An
	 * exception inside the item loop returns the items parsed so far: with three items where the
	 * second fails, the list holds one item.
	 */
	public ArrayList<AccountListItem> doList(Object object) {
		JSONObject json = (JSONObject) object;
		ArrayList<AccountListItem> resumeList = null;
		if (json.has("result")) {
			try {
				// Trimmed, so a result of " 1000 " still matches.
				if (json.getString("result").trim().equals("1000")) {
					if (json.has("data")) {
						String data = json.getString("data");
						// The data string is DES-decrypted with the key from MyEncode.a1() and
						// passed through Util.getServiceInternal before it is parsed as JSON.
						data=Util.getServiceInternal(DES.decryptDES(data, MyEncode.a1()));
						JSONObject content = new JSONObject(data);
						if (content != null) {
							if (content.has("list")) {
								// counts is assigned before pages is read. If "pages" is missing,
								// counts changes but pageNum keeps its old value and the method
								// returns null.
								counts=content.getInt("count");
								pageNum=content.getInt("pages");
								resumeList = new ArrayList<AccountListItem>();
								JSONArray arr = content.optJSONArray("list");
								int length=arr.length();
								for(int i=0;i<length;i++){
									JSONObject jsonobj = arr.getJSONObject(i);
									AccountListItem resumeItem = new AccountListItem();
									// Every key is optional. A missing key leaves that field at
									// its default.
									if (jsonobj.has("consume_date"))
										resumeItem.consume_date = jsonobj
												.getString("consume_date");
									if (jsonobj.has("amount"))
										resumeItem.amount = jsonobj
												.getString("amount");
									if (jsonobj.has("consume_type"))
										resumeItem.consume_type = jsonobj
												.getString("consume_type");
									if (jsonobj.has("opt_type"))
										resumeItem.opt_type = jsonobj
												.getString("opt_type");
									if (jsonobj.has("memo"))
										resumeItem.memo = jsonobj
												.getString("memo");
									if (jsonobj.has("balance"))
										resumeItem.balance = jsonobj
												.getString("balance");
									if (jsonobj.has("amount_type"))
										resumeItem.amount_type = jsonobj
												.getString("amount_type");
									resumeList.add(resumeItem);
								}
								return resumeList;
							}
						}
					} else {
						// The toast appears only when result is "1000" but data is missing. Every
						// other failure is silent.
						ToastUtil.showShotToast(R.string.get_list_error);
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return resumeList;
	}

	public void getList(int currentPage) {
		// A new dialog is built on each call, so it is tied to whichever activity is current at
		// that moment.
		initProgressDialogCancel();
		pd.showProgress();
		ConsumeListRequest request = new ConsumeListRequest();
		request.setHandler(handler);
		request.getJSONResponse(currentPage);
	}

	DialogInterface.OnCancelListener cancle_listener = new DialogInterface.OnCancelListener() {
		// Cancelling the dialog sends 3 to HttpObservable and then finishes the current activity,
		// so the user also leaves the screen.
		public void onCancel(DialogInterface dialog) {
			HttpObservable.getInstance().noyifyHttp(3);
			LogicFace.currentActivity.finish();
		}
	};

	private void initProgressDialogCancel() {
		pd = null;
		pd = new ProgressDialogUtil(LogicFace.currentActivity, "", LogicFace.currentActivity
				.getResources().getText(R.string.processing).toString(), true,
				false, cancle_listener);

	}
	
	public int getCounts() {
		return counts;
	}

	public int getPageNum() {
		return pageNum;
	}

	

	
	/**
	 * Does nothing if getList has never run.
	 */
	public void closeProgressDialog() {
		if (null != pd) {
			pd.closeProgress();
		}

	}

	/**
	 * Shows the existing dialog again without creating one, so it does nothing before the first
	 * getList.
	 */
	public void showProgress() {
		if (null != pd) {
			pd.showProgress();
		}
	}
}
