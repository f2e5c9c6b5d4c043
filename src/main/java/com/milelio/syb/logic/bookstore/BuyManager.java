/*
 * Sends a purchase request for a book id and shows a progress dialog while it runs. buy checks the
 * network first; with no network it shows a confirmation dialog and sends nothing. Otherwise it
 * shows a fresh dialog with no cancel listener and sends a BuyRequest to the handler from
 * registerHandler.
 */
package com.milelio.syb.logic.bookstore;

import android.os.Handler;

import com.milelio.syb.R;
import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.service.requestImp.book.BuyRequest;
import com.milelio.syb.util.DialogUtil;
import com.milelio.syb.util.ProgressDialogUtil;
import com.milelio.syb.util.Util;

public class BuyManager{
	private static BuyManager instance;
	private Handler handler = null;
	private ProgressDialogUtil pd;
	/**
	 * The dialog is already built here, so closeProgressDialog and showProgress have a target even
	 * before buy runs.
	 */
	private BuyManager(){
		initProgressDialogNoCancel();
	}

	public static BuyManager getInstance() {
		if(instance==null){
			instance = new BuyManager();
		}
		return instance;
	}
	
	public void registerHandler(Handler handel) {
		this.handler = handel;
	}
	
	public void buy(String id){
		if (Util.isNetworkAvailable(LogicFace.currentActivity)) {
			initProgressDialogNoCancel();
			pd.showProgress();
			BuyRequest request =new BuyRequest();
			request.setHandler(handler);
			request.getJSONResponse(id);
		} else {
			DialogUtil.showNetWorkConfirm(R.string.tip_no_network);
		}
	}
	
	public void initProgressDialogNoCancel() {
		pd = null;
		pd = new ProgressDialogUtil(LogicFace.currentActivity, "",
				LogicFace.currentActivity.getResources().getText(R.string.processing)
						.toString(), false, false, null);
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
