/*
 * Requests the user's collect date from the server and keeps a local copy through FavTimeDBHelper.
 * A Handler must be registered first, because getDate and getDateProgress hand the stored Handler
 * to GetFavTimeRequest. The reply goes to doDate, which decrypts it and returns "collect_date".
 * updateTimeStamp writes a stamp, updating the existing row or inserting a new one.
 * getDateProgress also opens a dialog on LogicFace.currentActivity, which closeProgressDialog
 * dismisses.
 */
package com.milelio.syb.logic.bookstore;

import android.os.Handler;

import com.milelio.syb.R;
import com.milelio.syb.logic.FusionCode;
import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.logic.user.FavTimeDBHelper;
import com.milelio.syb.service.requestImp.GetFavTimeRequest;
import com.milelio.syb.util.DES;
import com.milelio.syb.util.MyEncode;
import com.milelio.syb.util.ProgressDialogUtil;
import com.milelio.syb.util.Util;
import com.milelio.syb.util.json.JSONException;
import com.milelio.syb.util.json.JSONObject;

/**
 * Get collect date
 */
public class GetTimestampManager {
    private static GetTimestampManager instance;

    private GetTimestampManager() {
    }

    public static GetTimestampManager getInstance() {
        if (instance == null) {
            instance = new GetTimestampManager();
        }
        return instance;
    }

    /**
     * Stays null until registerHandler is called, so any request made earlier gets a null Handler.
     */
    private Handler handler = null;

    /**
     * Register the Handler.
     *
     * @param handler Activity's handler
     */
    public void registerHandler(Handler handler) {
        this.handler = handler;
    }

    private FavTimeDBHelper db = new FavTimeDBHelper();

    /**
     * Parses the collect date from a server response.
     *
     * @param obj
     * @return
     */
    public String doDate(Object obj) {
        String stamp = null;
        JSONObject json = (JSONObject) obj;
        if (json.has("result")) {
            try {
                // Only a trimmed result of "1000" is accepted. Any other code leads to a null
                // return.
                if (json.getString("result").trim().equals("1000")) {
                    if (json.has("data")) {
                        String codeValue = json.getString("data");
                        codeValue = Util.getServiceInternal(DES.decryptDES(
                                codeValue, MyEncode.a1()));
                        JSONObject data = new JSONObject(codeValue);
                        if (data != null && data.has("collect_date")) {
                            stamp = data.getString("collect_date");
                            // LogicFace.collect_date is set from the locally stored date for the
                            // current user, not from the value just parsed. The parsed value is
                            // only returned.
                            LogicFace.collect_date = db.getDate(FusionCode.use_id);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Null when any check fails or an exception is caught.
        return stamp;

    }

    public void updateTimeStamp(String stamp) {
        // Chooses update or insert so that only one stored date row is written to.
        if (db.isExist()) {
            db.updateToDB(stamp);
        } else {
            db.addDate(stamp);
        }
    }

    /**
     * Request the collect date
     */
    public void getDate() {
        GetFavTimeRequest request = new GetFavTimeRequest();
        request.setHandler(handler);
        request.getJSONResponse();
    }

    /**
     * Request the collect date while showing a progress dialog
     */
    public void getDateProgress() {
        initProgressDialogNoCancel();
        pd.showProgress();
        GetFavTimeRequest request = new GetFavTimeRequest();
        request.setHandler(handler);
        request.getJSONResponse();
    }

    private ProgressDialogUtil pd;

    /**
     * LogicFace.currentActivity must be non-null, because its resources are read for the message.
     * Each call replaces the earlier reference, so closeProgressDialog reaches only the newest
     * dialog.
     */
    private void initProgressDialogNoCancel() {
        pd = null;
        pd = new ProgressDialogUtil(
                LogicFace.currentActivity,
                "",
                LogicFace.currentActivity.getResources().getText(R.string.processing).toString(),
                false, false, null);
    }

    public void closeProgressDialog() {
        if (pd != null) {
            pd.closeProgress();
        }
    }

    /**
     * Re-shows the last dialog created by getDateProgress. It does nothing if none exists yet.
     */
    public void showProgress() {
        if (pd != null) pd.showProgress();
    }
}
