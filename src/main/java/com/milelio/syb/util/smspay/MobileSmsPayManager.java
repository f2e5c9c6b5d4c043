/*
 * Single shared manager that starts a mobile SMS payment request and owns the progress dialog
 * shown while it runs. Each request is given whatever handler is stored at that moment, which
 * stays null until registerHandler is called. recharge either shows a no-network dialog, or
 * rebuilds and shows a non-cancellable dialog and then sends the request; closeProgressDialog is
 * left for the caller once the reply arrives.
 */
package com.milelio.syb.util.smspay;

import android.os.Handler;

import com.milelio.syb.R;
import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.service.requestImp.ydsmspay.MobileSMSPayRequest;
import com.milelio.syb.util.DialogUtil;
import com.milelio.syb.util.ProgressDialogUtil;
import com.milelio.syb.util.Util;

public class MobileSmsPayManager {
    private static MobileSmsPayManager instance;

    private Handler handler;

    private ProgressDialogUtil pd;
    
    private MobileSmsPayManager() {
        handler = null;
        initProgressDialogNoCancel();
    }

    public static MobileSmsPayManager getInstance() {
        if (instance == null) {
            instance = new MobileSmsPayManager();
        }
        return instance;
    }
    
    public void registerHandler(Handler handler) {
        this.handler = handler;
    }
    
    public void recharge(String phone_num, String money) {
        if (!Util.isNetworkAvailable(LogicFace.currentActivity)) {
            DialogUtil.showNetWorkConfirm(R.string.tip_no_network);
        } else {
            // Rebuilt on each call because the dialog is tied to whichever activity was current
            // when it was created.
            initProgressDialogNoCancel();
            pd.showProgress();
            MobileSMSPayRequest req = new MobileSMSPayRequest();
            req.setHandler(handler);
            req.createData(phone_num, money);
            req.getJSONResponse();
        }
    }
    
    /**
	 * 显示进度条方法中不允许取消进度条
	 */
	public void initProgressDialogNoCancel() {
		pd = null;
		pd = new ProgressDialogUtil(LogicFace.currentActivity, "", LogicFace.currentActivity.getResources().getText(R.string.processing).toString(), false,
				false, null);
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
