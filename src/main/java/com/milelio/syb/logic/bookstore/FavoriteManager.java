/*
 * Tracks the user's favorite books in three places: the server, a local database through
 * FavDBHelper, and an in-memory set of book ids used by hasFav. getData, addFav and delFav each
 * show a progress dialog and send their request to the handler the caller passes in. parseList
 * handles the list reply, keeping its timestamp and passing the decrypted list on. updateDb keeps
 * the id set and the database in step for one item at a time.
 */
package com.milelio.syb.logic.bookstore;

import android.os.Handler;

import com.milelio.syb.R;
import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.logic.model.store.FavListItem;
import com.milelio.syb.logic.user.FavDBHelper;
import com.milelio.syb.logic.user.FavInfo;
import com.milelio.syb.service.requestImp.book.DeleteFavoriteRequest;
import com.milelio.syb.service.requestImp.book.FavoriteBookRequest;
import com.milelio.syb.service.requestImp.book.FavoriteListRequest;
import com.milelio.syb.util.DES;
import com.milelio.syb.util.MyEncode;
import com.milelio.syb.util.ProgressDialogUtil;
import com.milelio.syb.util.Util;
import com.milelio.syb.util.json.JSONException;
import com.milelio.syb.util.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class FavoriteManager extends JsonManager {
	private static FavoriteManager instance;
	private ProgressDialogUtil pd;
	/**
	 * Book ids currently marked as favorites; add keeps out duplicates, and each Vector call is
	 * synchronized on its own.
	 */
	Vector<String> data = new Vector<String>();
	private FavDBHelper db;

	private FavoriteManager() {
		db = new FavDBHelper();
	}

	public static FavoriteManager getInstance() {
		if (instance == null) {
			instance = new FavoriteManager();
		}
		return instance;
	}

	/**
	 * Builds its dialog inline with the fav_processing text and no cancel listener, unlike addFav
	 * and delFav, which use the processing text.
	 */
	public void getData(Handler myHandler) {
		pd = new ProgressDialogUtil(LogicFace.currentActivity, "",
				LogicFace.currentActivity.getResources().getText(R.string.fav_processing)
						.toString(), false, false, null);
		pd.showProgress();
		FavoriteListRequest request = new FavoriteListRequest();
		request.setHandler(myHandler);
		request.getJSONResponse();
	}
	
	public void addFav(String bookId, Handler myHandler){
		initProgressDialogNoCancel();
		pd.showProgress();
		FavoriteBookRequest request = new FavoriteBookRequest();
		request.setHandler(myHandler);
		request.getJSONResponse(bookId);
	}
	
	public void delFav(List<String> ids, Handler myHandler){
		initProgressDialogNoCancel();
		pd.showProgress();
		DeleteFavoriteRequest request = new DeleteFavoriteRequest();
		request.setHandler(myHandler);
		request.getJSONResponse(ids);
	}

public void parseList(Object response){
		
		JSONObject responseJson = (JSONObject) response;
		try {
			if (responseJson.has("result")) {
				String str = responseJson.getString("result");
				if (checkStatus(str)) {
					// The ts value is stored as text in LogicFace.collect_date and passed to
					// GetTimestampManager before the data is touched, so the timestamp is kept
					// even if decrypting the list fails.
					if(responseJson.has("ts")){
						int ts = responseJson.getInt("ts");
						LogicFace.collect_date = ts+"";
						GetTimestampManager.getInstance().updateTimeStamp(LogicFace.collect_date);
					}
					if (responseJson.has("data")) {
						String data = responseJson.getString("data");
						data = Util.getServiceInternal(DES.decryptDES(data, MyEncode
								.a1()));
						JSONObject dataJson = new JSONObject(data);
						// The list entries are parsed by getFavList; parseList itself returns
						// nothing.
						if (dataJson != null && dataJson.has("list")) {
							getFavList(dataJson);
						}
					}
				}
			}
		} catch (JSONException ex) {
			ex.printStackTrace();
		} 
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * A delete removes the id from the in-memory set and from the database. Otherwise the id is
	 * added and a FavInfo, copied field by field from the item, is stored.
	 */
	public void updateDb(FavListItem item, boolean isDelete){
		if(isDelete){
			FavoriteManager.getInstance().del(item.book_id);
			db.remove(item.book_id);
		}
		else{
			FavoriteManager.getInstance().add(item.book_id);
			FavInfo info = new FavInfo();
			info.book_id = item.book_id;
			info.name = item.name;
			info.author = item.author;
			info.cover = item.cover;
			info.price = item.price;
			info.collect_date = item.collect_date;
			info.memo = item.memo;
			db.addInfo(info);
		}
	}
	
	/**
	 * The empty list made first is replaced by the result of db.getInfo, so the caller gets
	 * exactly what FavDBHelper returns.
	 */
	public List<FavInfo> getAllFromDb(){
		List<FavInfo> results = new ArrayList<FavInfo>();
		results = db.getInfo();
		return results;
	}

	public boolean hasFav(String id) {
		if (data.contains(id)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * A duplicate id is ignored, so one del call is enough to remove it.
	 */
	public void add(String id) {
		if (!data.contains(id)) {
			data.add(id);
		}
	}

	public void del(String id) {
		data.remove(id);
	}

	/**
	 * Clears only the in-memory ids; the database keeps its rows.
	 */
	public void clear() {
		data.clear();
	}

	private void initProgressDialogNoCancel() {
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
