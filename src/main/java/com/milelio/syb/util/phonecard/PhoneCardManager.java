/*
 * Drives a card recharge from the current screen. A screen registers its Handler, then recharge
 * checks the network, shows a non-cancellable progress dialog and hands card number, amount and
 * password to PhoneCardRequest together with that Handler; closeProgressDialog hides the dialog.
 */
package com.milelio.syb.util.phonecard;

import android.os.Handler;

import com.milelio.syb.R;
import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.service.requestImp.phonecard.PhoneCardRequest;
import com.milelio.syb.util.DialogUtil;
import com.milelio.syb.util.ProgressDialogUtil;
import com.milelio.syb.util.Util;

/**
 * 充值卡充值：把卡号、面额、密码交给支付网关，回复 "success" 即充值成功
 */
public class PhoneCardManager {
    /**
     * Created lazily by getInstance and held in a static field, so the registered handler outlives
     * the screen that set it.
     */
    private static PhoneCardManager instance;

    private Handler handler;

    private ProgressDialogUtil pd;

    private PhoneCardManager() {
        handler = null;
        // LogicFace.currentActivity must be set when the instance is first created, because the
        // dialog is built from its resources.
        initProgressDialogNoCancel();
    }

    public static PhoneCardManager getInstance() {
        if (instance == null) {
            instance = new PhoneCardManager();
        }
        return instance;
    }

    public void registerHandler(Handler handler) {
        this.handler = handler;
    }

    public void recharge(String card_num, String money, String pwd) {
        if (!Util.isNetworkAvailable(LogicFace.currentActivity)) {
            DialogUtil.showNetWorkConfirm(R.string.tip_no_network);
        } else {
            // The dialog belongs to the activity that is current when the recharge starts.
            initProgressDialogNoCancel();
            pd.showProgress();
            PhoneCardRequest req = new PhoneCardRequest();
            req.setHandler(handler);
            req.createData(card_num, money, pwd);
            req.getJSONResponse();
        }
    }

    /**
     * 显示进度条方法中不允许取消进度条
     */
    public void initProgressDialogNoCancel() {
        pd = null;
        // The previous dialog reference is dropped, so closeProgressDialog reaches only the most
        // recent one.
        pd = new ProgressDialogUtil(LogicFace.currentActivity, "", LogicFace.currentActivity.getResources().getText(R.string.processing).toString(), false,
                false, null);
    }

    public void closeProgressDialog() {
        if (pd != null) {
            pd.closeProgress();
        }
    }
}
