/*
 * Loads one book's detail record and turns the server reply into a BookInfo. getDetail shows a
 * cancelable progress dialog and sends a BookInfoRequest whose reply goes to the handler set by
 * registerHandler, so registerHandler has to run first. The handler side then passes the raw JSON
 * to doInfo, which decrypts the data field and copies its fields one by one. Cancelling the dialog
 * passes 3 to HttpObservable.noyifyHttp and leaves the detail or billboard screen. The single
 * instance keeps the handler and the current dialog between calls.
 */
package com.milelio.syb.logic.bookstore;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.Html;

import com.milelio.syb.R;
import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.logic.model.store.BookInfo;
import com.milelio.syb.service.http.HttpObservable;
import com.milelio.syb.service.requestImp.book.BookInfoRequest;
import com.milelio.syb.util.DES;
import com.milelio.syb.util.MyEncode;
import com.milelio.syb.util.ProgressDialogUtil;
import com.milelio.syb.util.Util;
import com.milelio.syb.util.json.JSONException;
import com.milelio.syb.util.json.JSONObject;

import java.text.DecimalFormat;

/**
 * getInstance creates the one instance on its first call, without any locking.
 */
public class BookInfoManager extends JsonManager{
	private static BookInfoManager instance;
	private Handler handler = null;
	private ProgressDialogUtil pd;
	/**
	 * Formats with at most two decimals and drops trailing zeros, so 1.5 stays "1.5" and 2.0
	 * becomes "2".
	 */
	DecimalFormat df = new DecimalFormat("#.##");
	
	private BookInfoManager(){	
	}

	public static BookInfoManager getInstance() {
		if(instance==null){
			instance = new BookInfoManager();
		}
		return instance;
	}
	
	public void registerHandler(Handler handel) {
		this.handler = handel;
	}
	
	/**
	 * Returns a filled BookInfo only when result passes checkStatus and a data field exists. A
	 * passing result with no data returns null, as do a failing result and any exception. Keys
	 * missing from data leave those BookInfo fields at their defaults.
	 */
	public BookInfo doInfo(Object response){
		JSONObject responseJson = (JSONObject) response;
		BookInfo info = null;
		try {
			if (responseJson.has("result")) {
				String str = responseJson.getString("result");
				if (checkStatus(str)) {
					if (responseJson.has("data")) {
						String data = responseJson.getString("data");
						// The data field is DES-decrypted with the key from MyEncode.a1 and passed
						// through Util.getServiceInternal before it can be parsed as JSON.
						data = Util.getServiceInternal(DES.decryptDES(data, MyEncode
								.a1()));
						JSONObject dataJson = new JSONObject(data);
						if(dataJson!=null){
							info = new BookInfo();
							if(dataJson.has("id")){
								info.id = dataJson.getString("id");
							}
							if(dataJson.has("media_type")){
								info.media_type = dataJson.getString("media_type");
							}
							if(dataJson.has("name")){
								info.name = dataJson.getString("name");
							}
							if(dataJson.has("author")){
								info.author = dataJson.getString("author");
							}
							if(dataJson.has("press_date")){
								info.press_date = dataJson.getString("press_date");
								// The server can send the literal text "null"; it is replaced with
								// an empty string here and in the fields below.
								if(info.press_date.equals("null")){
									info.press_date = "";
								}
							}
							if(dataJson.has("press")){
								info.press = dataJson.getString("press");
								if(info.press.equals("null")){
									info.press = "";
								}
							}
							if(dataJson.has("company_name")){
								info.company_name = dataJson.getString("company_name");
								if(info.company_name.equals("null")){
									info.company_name = "";
								}
							}
							if(dataJson.has("category")){
								info.category = dataJson.getString("category");
								if(info.category.equals("null")){
									info.category = "";
								}
							}
							if(dataJson.has("cover")){
								info.cover = dataJson.getString("cover");
								if(info.cover.equals("null")){
									info.cover = "";
								}
							}
							if(dataJson.has("intro")){
								info.intro = dataJson.getString("intro");
								if(info.intro.equals("null")){
									info.intro = "";
								}
								else{
									// Html.fromHtml strips markup and decodes entities, so intro
									// holds plain text.
									info.intro = Html.fromHtml(info.intro).toString();
								}
							}
							if(dataJson.has("ecoin")){
								info.ecoin = dataJson.getString("ecoin");
								if(info.ecoin.equals("null")){
									// A "null" ecoin becomes "0" rather than empty, so the field
									// stays numeric text.
									info.ecoin = "0";
								}
							}
							
							if(dataJson.has("online")){
								String dd = dataJson.getString("online");
								// Only the exact string "1" sets canBuy; any other value such as
								// "0" or "null" clears it, and an absent key leaves the default.
								if(dd.equals("1")){
									info.canBuy = true;
								}
								else{
									info.canBuy = false;
								}
							}
							if(dataJson.has("star")){
								info.star = dataJson.getString("star");
							}
							if(dataJson.has("comment_count")){
								info.comment_count = dataJson.getString("comment_count");
							}
							if(dataJson.has("words_count")){
								String wc = dataJson.getString("words_count");
								if(!wc.equals("null")){
									try{
										// The word count is shown in units of ten thousand.
										// "125000" gives 12.5, shown as "12.5" followed by the
										// detail_wz text. A zero or negative count gives "0", and
										// an unparsable value is caught here and also gives "0".
										float count = Float.parseFloat(wc)/10000;
										if(count<=0){
											info.words_count = "0";
										}
										else{
											info.words_count = df.format(count)+LogicFace.currentActivity.getString(R.string.detail_wz);
										}
									}
									catch(Exception ex){
										info.words_count = "0";
									}
								}
							}
							if(dataJson.has("size")){
								String ss = dataJson.getString("size");
								if(!ss.equals("null")){
									// Converts bytes to megabytes: "3145728" / 1024 / 1024 = 3.0,
									// shown as "3MB". A non-numeric size throws here, the outer
									// catch handles it, and doInfo returns null.
									float size = Float.parseFloat(ss)/1024/1024;
									info.size = df.format(size)+"MB";
								}
							}
						}
					}
					return info;
				}
				else{
					// When the result fails checkStatus and equals "1400", a tip_nobook dialog
					// opens on the current activity with one button that dismisses it. Other
					// failing codes show nothing. Both cases fall through to return null.
					String ss = responseJson.getString("result");
					if(ss!=null&&ss.equals("1400")){
						new AlertDialog.Builder(LogicFace.currentActivity)
						.setTitle(R.string.tip_nobook)
						.setPositiveButton(R.string.account_commit,
								new android.content.DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface arg0, int arg1) {
										arg0.dismiss();
									}
								}).show();
					}
				}
			}
		} catch (JSONException ex) {
			ex.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Removes every HttpObservable observer first, then rebuilds the dialog so it is bound to the
	 * activity that is current now.
	 */
	public void getDetail(String bookId){
		HttpObservable.getInstance().deleteObservers();
		initProgressDialogCancel();
		pd.showProgress();
		BookInfoRequest request = new BookInfoRequest();
		request.setHandler(handler);
		request.getJSONResponse(bookId);
	}
	
	/**
	 * With a detail screen open, it goes back from it unless LogicFace.fromAd is set; without one,
	 * it goes back from the billboard screen.
	 */
	DialogInterface.OnCancelListener cancle_listener = new DialogInterface.OnCancelListener() {
		public void onCancel(DialogInterface arg0) {
			HttpObservable.getInstance().noyifyHttp(3);
			if(LogicFace.detailActivity != null){
				if(!LogicFace.fromAd) {
					LogicFace.detailActivity.backView();
				}
			} else {
				LogicFace.billbordActivity.backView();
			}	
		}
	};
	
	/**
	 * Each call makes a new dialog on the activity that is current at that moment and replaces pd.
	 */
	public void initProgressDialogCancel() {
		pd = null;
		pd = new ProgressDialogUtil(LogicFace.currentActivity, "",
				LogicFace.currentActivity.getResources().getText(R.string.processing)
						.toString(), true, false, cancle_listener);
	}
	
	/**
	 * The null check makes this a no-op if no dialog has been built yet.
	 */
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
