/*
 * Sends ad and about-page requests and parses their encrypted replies into list items, a map, a
 * single item or a string. The get methods send an AdvRequest with a different integer, or an
 * AboutRequest, either to the handler set by registerHandler or to one passed in. Each parse
 * method follows the same steps: check result with the inherited checkStatus, DES-decrypt data,
 * pass it through Util.getServiceInternal, then read its own keys. The progress dialog is made
 * only by initProgressDialogCancel, and none of the get methods show it.
 */
package com.milelio.syb.logic.bookstore;

import android.content.DialogInterface;
import android.os.Handler;

import com.milelio.syb.R;
import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.logic.model.store.AdItem;
import com.milelio.syb.logic.model.store.DetailAdItem;
import com.milelio.syb.logic.model.store.MoreItem;
import com.milelio.syb.logic.model.store.RecomAppItem;
import com.milelio.syb.service.http.HttpObservable;
import com.milelio.syb.service.requestImp.more.AboutRequest;
import com.milelio.syb.service.requestImp.recommend.AdvRequest;
import com.milelio.syb.util.DES;
import com.milelio.syb.util.MyEncode;
import com.milelio.syb.util.ProgressDialogUtil;
import com.milelio.syb.util.Util;
import com.milelio.syb.util.json.JSONArray;
import com.milelio.syb.util.json.JSONException;
import com.milelio.syb.util.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

public class AdvManager extends JsonManager {

	private ProgressDialogUtil pd;
	private static AdvManager instance = null;

	private AdvManager() {
	}

	public static AdvManager getInstance() {
		if (instance == null) {
			instance = new AdvManager();
		}
		return instance;
	}

	public void registerHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * getAdmob and getData use the handler stored by registerHandler. The later get methods take a
	 * handler for each call and leave the stored field unchanged.
	 */
	public void getAdmob() {
		AdvRequest request = new AdvRequest();
		request.setHandler(handler);
		request.getJSONResponse(3);
	}

	public void getData() {
		AdvRequest request = new AdvRequest();
		request.setHandler(handler);
		request.getJSONResponse(2);
	}

	/**
	 * The parameter shadows the inherited handler field, so the reply goes only to the handler
	 * passed in.
	 */
	public void getMoreData(Handler handler) {
		AdvRequest request = new AdvRequest();
		request.setHandler(handler);
		request.getJSONResponse(4);
	}

	public void getAboutData(Handler handler) {

		AboutRequest request = new AboutRequest();
		request.setHandler(handler);
		request.getJSONResponse();
	}

	public void getDetailAdData(Handler handler) {
		AdvRequest request = new AdvRequest();
		request.setHandler(handler);
		request.getJSONResponse(5);
	}

	public void getRecomAppAdData(Handler handler) {
		AdvRequest request = new AdvRequest();
		request.setHandler(handler);
		request.getJSONResponse(6);
	}

	public void getMMAdData(Handler handler) {
		AdvRequest request = new AdvRequest();
		request.setHandler(handler);
		request.getJSONResponse(37);
	}

	/**
	 * Cancelling sends 3 to HttpObservable and finishes the current activity.
	 */
	DialogInterface.OnCancelListener cancle_listener = new DialogInterface.OnCancelListener() {
		public void onCancel(DialogInterface dialog) {
			HttpObservable.getInstance().noyifyHttp(3);
			LogicFace.currentActivity.finish();
		}
	};

	/**
	 * Public, so callers must create the dialog themselves before showProgress does anything.
	 */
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

	/**
	 * Returns null unless the decoded content has "list". Building the items is left to the
	 * inherited getAdList.
	 */
	public ArrayList<AdItem> parseList(Object object) {
		JSONObject json = (JSONObject) object;
		try {
			if (json.has("result") && checkStatus(json.getString("result"))) {
				if (json.has("data")) {
					String data = json.getString("data");
					data = Util.getServiceInternal(DES.decryptDES(data,
							MyEncode.a1()));
					JSONObject content = new JSONObject(data);
					if (content.has("list")) {
						JSONArray array = content.getJSONArray("list");
						if (array != null) {
							return getAdList(array);
						}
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

	/**
	 * Returns null when adtype is not "ADMOB", when data is missing, or on any exception.
	 * Otherwise it returns a map holding the secs values and a "target" value.
	 */
	public HashMap<String, String> parseAdmob(Object object) {

		JSONObject json = (JSONObject) object;
		try {
			if (json.has("result") && checkStatus(json.getString("result"))) {
				if (json.has("data")) {
					String data = json.getString("data");
					data = Util.getServiceInternal(DES.decryptDES(data,
							MyEncode.a1()));
					JSONObject content = new JSONObject(data);
					HashMap<String, String> dataMap = new HashMap<String, String>();
					if (content.has("adtype")
							&& "ADMOB".equals(content.getString("adtype"))) {// 如是ADMOB
						if (content.has("secs")) {
							JSONObject jsonObject = content.getJSONObject("secs");
							// All four secs keys are required. If any is missing, getString throws
							// to the outer catch and the method returns null, even though part of
							// the map was already filled.
							dataMap.put("begin", jsonObject.getString("begin"));
							dataMap.put("times", jsonObject.getString("times"));
							dataMap.put("play", jsonObject.getString("play"));
							dataMap.put("interval", jsonObject.getString("interval"));
						}
						if (content.has("list")) {
							JSONArray arr = content.getJSONArray("list");
							int length = arr.length();
							// Each element that has a target overwrites the same key, so the last
							// one wins: targets "a" then "b" leave "b".
							for (int i = 0; i < length; i++) {
								try {
									JSONObject jsonobj = arr.getJSONObject(i);
									if (jsonobj.has("target")) {
										dataMap.put("target", jsonobj.getString("target"));
									}
								} catch (Exception e) {
									// A bad element ends the loop early but still returns the map
									// built so far.
									return dataMap;
								}
							}
							return dataMap;
						}
						// With no list, the map holds only the secs values, or nothing at all.
						return dataMap;
					} else {
						return null;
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

	/**
	 * 解析书籍详情广告，只取列表中的第一项
	 */
	public DetailAdItem parseBookDetailAd(Object object) {
		JSONObject json = (JSONObject) object;
		// Stays null unless the reply is "ADMOB" with a non-empty list. If reading "key" throws,
		// the item is still returned with only its type set.
		DetailAdItem ad = null;
		try {
			if (json.has("result") && checkStatus(json.getString("result"))) {
				if (json.has("data")) {
					String data = json.getString("data");
					data = Util.getServiceInternal(DES.decryptDES(data,
							MyEncode.a1()));
					JSONObject content = new JSONObject(data);
					if (content.has("adtype")
							&& "ADMOB".equals(content.getString("adtype"))) {// 如是ADMOB
						if (content.has("list")) {
							JSONArray arr = content.getJSONArray("list");
							int length = arr.length();
							int i = 0;
							// An if rather than a loop, so only index 0 is read. An empty list
							// leaves the result null.
							if (i < length) {
								ad = new DetailAdItem();
								JSONObject jsonobj = arr.getJSONObject(i);
								if (jsonobj.has("target")) {
									ad.type = jsonobj.getString("target");
								}
								if (jsonobj.has("key")) {
									ad.key = jsonobj.getString("key");
								}
							}
						}
					} else {
						return null;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ad;

	}

	/**
	 * Same steps as parseList, but the items are built by the inherited getMoreAdList.
	 */
	public ArrayList<MoreItem> parseMore(Object object) {
		JSONObject json = (JSONObject) object;
		try {
			if (json.has("result") && checkStatus(json.getString("result"))) {
				if (json.has("data")) {
					String data = json.getString("data");
					data = Util.getServiceInternal(DES.decryptDES(data,
							MyEncode.a1()));
					JSONObject content = new JSONObject(data);
					if (content.has("list")) {
						JSONArray array = content.getJSONArray("list");
						if (array != null) {
							return getMoreAdList(array);
						}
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

	/**
	 * Returns an empty string instead of null when the check fails, tip is missing, or parsing
	 * throws.
	 */
	public String parseAbout(Object object) {
		JSONObject json = (JSONObject) object;
		try {
			if (json.has("result") && checkStatus(json.getString("result"))) {
				if (json.has("data")) {
					String data = json.getString("data");
					data = Util.getServiceInternal(DES.decryptDES(data,
							MyEncode.a1()));
					JSONObject content = new JSONObject(data);
					if (content.has("tip")) {
						return content.getString("tip");
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Same steps as parseList, but the items are built by the inherited getRecommAppList.
	 */
	public ArrayList<RecomAppItem> parseRecomApp(Object object) {
		JSONObject json = (JSONObject) object;
		try {
			if (json.has("result") && checkStatus(json.getString("result"))) {
				if (json.has("data")) {
					String data = json.getString("data");
					data = Util.getServiceInternal(DES.decryptDES(data,
							MyEncode.a1()));
					JSONObject content = new JSONObject(data);
					if (content.has("list")) {
						JSONArray array = content.getJSONArray("list");
						if (array != null) {
							return getRecommAppList(array);
						}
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
}
