/*
 * Singleton that fetches announcements from the server, decodes the reply into AnnounceItem
 * objects and hands them to AnnounceDBHelper for storage. The first getInstance call builds the
 * helper and loads the last stored sync date into syn_date. getAnnounceAll creates and shows a
 * cancellable progress dialog on LogicFace.currentActivity, then sends the same AnnounceRequest
 * that getAnnounce sends without a dialog. The reply goes to the caller's handler; parseAnnounce,
 * saveData and closeProgressDialog are the follow-up steps this class offers.
 */
package com.milelio.syb.logic.announce;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import com.milelio.syb.R;
import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.logic.bookstore.JsonManager;
import com.milelio.syb.logic.model.announce.AnnounceItem;
import com.milelio.syb.service.http.HttpObservable;
import com.milelio.syb.service.requestImp.announce.AnnounceRequest;
import com.milelio.syb.util.DES;
import com.milelio.syb.util.MyEncode;
import com.milelio.syb.util.ProgressDialogUtil;
import com.milelio.syb.util.Util;
import com.milelio.syb.util.json.JSONArray;
import com.milelio.syb.util.json.JSONException;
import com.milelio.syb.util.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 公告管理类
 */
public class AnnounceManager extends JsonManager {

    private static AnnounceManager instance;
    /**
     * Holds "0" until init replaces it with the stored value, which is also "0" when the table is
     * empty.
     */
    private String syn_date = "0";
    //数据库操作类
    private AnnounceDBHelper anDBHelper;

    /**
     * Cancelling the progress dialog notifies HttpObservable with code 3 and finishes whatever
     * activity LogicFace.currentActivity holds at that moment.
     */
    DialogInterface.OnCancelListener cancle_listener = new DialogInterface.OnCancelListener() {
        public void onCancel(DialogInterface v) {
            HttpObservable.getInstance().noyifyHttp(3);
            LogicFace.currentActivity.finish();
        }
    };

    private ProgressDialogUtil pd;


    private AnnounceManager() {
        anDBHelper = new AnnounceDBHelper();
        init();
    }

    private void init() {
        syn_date = anDBHelper.getSyn_date();
    }


    /**
     * Created lazily on the first call, which runs the constructor and its database read.
     */
    public static AnnounceManager getInstance() {
        if (null == instance) {
            instance = new AnnounceManager();
        }
        return instance;
    }

    /**
     * Appends rows through AnnounceDBHelper.addInfo without deleting existing ones; a null list is
     * ignored there.
     */
    public void saveData(List<AnnounceItem> list) {
        anDBHelper.addInfo(list);
    }


    /**
     * 请求公告
     *
     * @param handler
     * @param version
     */
    public void getAnnounce(Handler handler, String version) {
        AnnounceRequest ar = new AnnounceRequest();
        ar.setHandler(handler);
        ar.getJSONResponse(version);
    }

    /**
     * 显示进度条并请求公告
     *
     * @param context
     * @param handler
     * @param version
     */
    public void getAnnounceAll(Context context, Handler handler, String version) {

        // A new dialog is built on every call and replaces the earlier pd reference, so
        // closeProgressDialog only reaches the latest one.
        initProgressDialogCancel();
        pd.showProgress();

        AnnounceRequest ar = new AnnounceRequest();
        ar.setHandler(handler);
        ar.getJSONResponse(version);

    }

    /**
     * 将服务器公告解析成封装类
     *
     * @param obj
     * @return
     */
    public List<AnnounceItem> parseAnnounce(Object obj) {

        // Always returns a list. On any failure (a null or non-JSONObject argument, a failed
        // status check, or a decrypt or JSON error) the stack trace is printed and the items
        // parsed so far are returned.
        List<AnnounceItem> data = new ArrayList<AnnounceItem>();
        JSONObject jsonObj = (JSONObject) obj;

        try {
            // checkStatus is inherited from JsonManager. If the "result" key is missing or its
            // status check fails, the empty list is returned.
            if (jsonObj.has("result") && checkStatus(jsonObj.getString("result"))) {
                if (jsonObj.has("data")) {
                    String resultData = jsonObj.getString("data");
                    // The payload is a DES-encrypted string keyed by MyEncode.a1(). After
                    // decryption and Util.getServiceInternal it must be JSON array text, or the
                    // JSONArray constructor throws.
                    resultData = DES.decryptDES(resultData, MyEncode.a1());
                    resultData = Util.getServiceInternal(resultData);
                    JSONArray array = new JSONArray(resultData);
                    AnnounceItem item;
                    JSONObject jsonobj;
                    int size = array.length();
                    // Each array element becomes one AnnounceItem. A key missing from the element
                    // leaves that field at its default. type is kept only in memory, since addInfo
                    // writes the other six fields.
                    for (int i = 0; i < size; i++) {
                        item = new AnnounceItem();
                        jsonobj = array.getJSONObject(i);
                        if (jsonobj.has("id")) {
                            item.id = jsonobj.getString("id");
                        }
                        if (jsonobj.has("title")) {
                            item.title = jsonobj.getString("title");
                        }
                        if (jsonobj.has("type")) {
                            item.type = jsonobj.getString("type");
                        }
                        if (jsonobj.has("msg")) {
                            item.msg = jsonobj.getString("msg");
                        }
                        if (jsonobj.has("effective_date")) {
                            item.effective_date = jsonobj.getString("effective_date");
                        }
                        if (jsonobj.has("expire_date")) {
                            item.expire_date = jsonobj.getString("expire_date");
                        }
                        if (jsonobj.has("sync_date")) {
                            item.sync_date = jsonobj.getString("sync_date");
                        }
                        data.add(item);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }


        return data;
    }

    /**
     * 进度条cancel设置
     */
    private void initProgressDialogCancel() {
        // Built on LogicFace.currentActivity, so an activity must be set when this runs. The
        // message text comes from R.string.processing and the cancel path goes to cancle_listener.
        this.pd = null;
        this.pd = new ProgressDialogUtil(LogicFace.currentActivity, "",
                LogicFace.currentActivity.getResources().getText(R.string.processing).toString(), true, false,
                this.cancle_listener);
    }

    /**
     * Both this and showProgress do nothing until getAnnounceAll has created pd.
     */
    public void closeProgressDialog() {
        if (null != this.pd) {
            this.pd.closeProgress();
        }
    }

    public void showProgress() {
        if (null != this.pd) {
            this.pd.showProgress();
        }
    }
}
