/*
 * Shows the user's favorite books in a ListView and handles the asynchronous replies for loading,
 * deleting one favorite and deleting all favorites. dateHandler receives a server timestamp and
 * compares it with LogicFace.collect_date. If there is no stored value or the server value is
 * larger, it asks FavoriteManager.getData to reply to handler; otherwise it rebuilds the list from
 * the local database. The two delete handlers update the database, the adapter and ids together,
 * and on result "2880" they route through dateHandler by requesting a fresh timestamp. A long
 * click must set fav_id before the single-delete reply arrives, because singleDelHandler removes
 * whatever fav_id holds at that moment.
 */
package com.milelio.syb.ui.myview;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.milelio.syb.R;
import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.logic.bookstore.FavoriteManager;
import com.milelio.syb.logic.bookstore.GetTimestampManager;
import com.milelio.syb.logic.model.store.FavListItem;
import com.milelio.syb.logic.user.FavInfo;
import com.milelio.syb.ui.activity.store.book.ProductDetailActivity;
import com.milelio.syb.ui.adapter.FavItemAdapter;
import com.milelio.syb.util.DialogUtil;
import com.milelio.syb.util.ToastUtil;
import com.milelio.syb.util.json.JSONException;
import com.milelio.syb.util.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class FavView implements AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener,
		AbsListView.OnScrollListener {
	/**
	 * Book ids of the listed items, in adapter order; rebuilt on every full load, pruned on
	 * delete, and returned directly (not copied) by getIds.
	 */
	List<String> ids = new ArrayList<String>();
	private ListView listView;
	private TextView favTip;
	private View parent;
	FavItemAdapter adapter;
	/**
	 * Book id from the most recent long click; clear() resets it to "".
	 */
	public String fav_id;
	public Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			int what = msg.what;
			Object obj = msg.obj;
			switch (what) {
			// A successful load is written to the database first and then read back, so the list
			// shows the database contents rather than only this response.
			case 300:
				List<FavListItem> data = null;
				FavoriteManager.getInstance().parseList(obj);
				List<FavInfo> temp = FavoriteManager.getInstance()
						.getAllFromDb();
				data = new ArrayList<FavListItem>();
				for (FavInfo favInfo : temp) {
					FavListItem item = new FavListItem();
					item.init(favInfo);
					data.add(item);
				}
				adapter.setList(data);
				// The adapter is reattached on every load so the ListView picks up the replaced
				// list.
				listView.setAdapter(adapter);
				// An empty list shows the favTip text; INVISIBLE hides the tip but keeps its
				// layout space.
				if(data.size() == 0){
					favTip.setVisibility(View.VISIBLE);
				}else{
					favTip.setVisibility(View.INVISIBLE);
				}
				ids.clear();
				for (int i = 0, len = data.size(); i < len; i++) {
					ids.add(data.get(i).book_id);
				}
				break;
			// Codes 500 and 520 are both reported as a connection timeout.
			case 500:
			case 520:
				FavoriteManager.getInstance().closeProgressDialog();
				ToastUtil.showShotToast(R.string.connect_timeout);
				break;
			}
			// Runs for every message, including codes not matched above.
			FavoriteManager.getInstance().closeProgressDialog();
		}
	};
	public Handler singleDelHandler = new Handler() {

		public void handleMessage(Message msg) {
			int what = msg.what;
			Object obj = msg.obj;
			switch (what) {
			case 300:
				JSONObject jobj = (JSONObject) obj;
				// The favorite is removed locally only when result is "1000" and the reply also
				// has "data"; other result values change nothing.
				if(jobj.has("result")){
					try {
						String result = jobj.getString("result");
						if(result.equals("1000")){
							if(jobj.has("data")){
								FavoriteManager.getInstance().del(fav_id);
								adapter.delFav(fav_id);
								ids.remove(fav_id);
								// The list redraws only after notifyDataSetChanged, and getCount
								// below then decides whether the tip shows.
								adapter.notifyDataSetChanged();
								if(adapter.getCount() == 0){
									favTip.setVisibility(View.VISIBLE);
								}else{
									favTip.setVisibility(View.INVISIBLE);
								}
							}
						}else if(result.equals("2880")){
							// dateHandler is registered before the timestamp request so that it
							// receives the reply; the return skips the final closeProgressDialog,
							// which has already been called just above.
							GetTimestampManager.getInstance().registerHandler(dateHandler);
							FavoriteManager.getInstance().closeProgressDialog();
						
							GetTimestampManager.getInstance().getDateProgress();
							return ;
						}else if(result.equals("2881")){
							ToastUtil.showShotToast(R.string.del_fav_error);
						}
					} catch (Resources.NotFoundException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case 500:
			case 520:
				ToastUtil.showShotToast(R.string.connect_timeout);
				break;
			}
			FavoriteManager.getInstance().closeProgressDialog();
		}
	};
	
	/**
	 * Same result handling as singleDelHandler, but on "1000" with "data" it empties the database,
	 * adapter and ids.
	 */
	public Handler singleDelAllHandler = new Handler() {

		public void handleMessage(Message msg) {
			int what = msg.what;
			Object obj = msg.obj;
			switch (what) {
			case 300:
				JSONObject jobj = (JSONObject) obj;
				if(jobj.has("result")){
					try {
						String result = jobj.getString("result");
						if(result.equals("1000")){
							if(jobj.has("data")){
								FavoriteManager.getInstance().clear();
								adapter.clearData();
								ids.clear();
								adapter.notifyDataSetChanged();
								// The list is now empty, so the tip is always shown.
								favTip.setVisibility(View.VISIBLE);
							}
						}else if(result.equals("2880")){
							GetTimestampManager.getInstance().registerHandler(dateHandler);
							FavoriteManager.getInstance().closeProgressDialog();
						
							GetTimestampManager.getInstance().getDateProgress();
							return ;
						}else if(result.equals("2881")){
							ToastUtil.showShotToast(R.string.del_fav_error);
						}
					} catch (Resources.NotFoundException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case 500:
			case 520:
				ToastUtil.showShotToast(R.string.connect_timeout);
				break;
			}
			FavoriteManager.getInstance().closeProgressDialog();
		}
	};
	public boolean hasClick;
	public Handler dateHandler = new Handler(){

		public void handleMessage(Message msg) {
			int what = msg.what;
			Object obj = msg.obj;
			// Every timestamp reply clears hasClick, whatever its code.
			hasClick = false;
			switch (what) {
			case 300:
				GetTimestampManager.getInstance().closeProgressDialog();
				String date = GetTimestampManager.getInstance().doDate(obj);
				// A null parse result leaves the list untouched; the progress dialog was already
				// closed.
				if(null == date){
					return ;
				}
				if(LogicFace.collect_date == null){
					FavoriteManager.getInstance().getData(handler);
				}else{
					// A value that fails to parse stays 0. Example: date "7" and collect_date "5"
					// give 7 > 5, so data is downloaded again; with "5" and "7" the local database
					// is used.
					int temp1 = 0,temp2 = 0;
					try {
						temp1 = Integer.parseInt(date);
						temp2 = Integer.parseInt(LogicFace.collect_date);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					// Server data is newer than the local copy: reload it
					if(temp1 > temp2){
						FavoriteManager.getInstance().getData(handler);
						return ;
					}
					// Same rebuild as handler's success case, without parseList.
					List<FavListItem> data = null;
					List<FavInfo> temp = FavoriteManager.getInstance()
							.getAllFromDb();
					data = new ArrayList<FavListItem>();
					for (FavInfo favInfo : temp) {
						FavListItem item = new FavListItem();
						item.init(favInfo);
						data.add(item);
					}
					ids.clear();
					for (int i = 0, len = data.size(); i < len; i++) {
						ids.add(data.get(i).book_id);
					}
					adapter.setList(data);
					listView.setAdapter(adapter);
					if(data.size() == 0){
						favTip.setVisibility(View.VISIBLE);
					}else{
						favTip.setVisibility(View.INVISIBLE);
					}
				}
				break;
			case 500:
			case 520:
				GetTimestampManager.getInstance().closeProgressDialog();
				ToastUtil.showShotToast(R.string.connect_timeout);
				break;
			}
		}
    };

	/**
	 * The parent must contain list_fav and fav_empty. The adapter is created here, before any
	 * handler can run.
	 */
	public FavView(View parent) {
		this.parent = parent;
		initView();
	}
	
	/**
	 * Empties the list and ids, but leaves favTip's visibility unchanged.
	 */
	public void clear(){
		ids.clear();
		fav_id = "";
		adapter.clearData();
		adapter.notifyDataSetChanged();
	}

	private void initView() {
		listView = (ListView) parent.findViewById(R.id.list_fav);
		favTip = (TextView)parent.findViewById(R.id.fav_empty);
		
		listView.setOnItemLongClickListener(this);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(this);
		
		adapter = new FavItemAdapter(listView);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		// fav_id is stored before the dialog opens, so the delete reply acts on this item.
		// Returning true consumes the long click, so onItemClick does not also fire.
		FavListItem item = (FavListItem)adapter.getItem(position);
		fav_id = item.book_id;
		String name = item.name;
		DialogUtil.deleteFavListDialog(this,fav_id,name);
		return true;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Opens the product page from LogicFace.currentActivity with request code 9000, passing
		// id, name and price.
		FavListItem item = (FavListItem)adapter.getItem(position);
		Intent i = new Intent();
		i.setClass(LogicFace.currentActivity,ProductDetailActivity.class);
		i.putExtra("id", item.book_id);
		i.putExtra("name", item.name);
		i.putExtra("price", item.price);
		LogicFace.currentActivity.startActivityForResult(i,9000);
	}

	public List<String> getIds() {
		return ids;
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}
	
	/**
	 * The adapter's image flag is on only while the list is idle. Only the idle case refreshes the
	 * list, so the rows redraw with the flag on.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
			adapter.setImgStatus(true);
			adapter.notifyDataSetChanged();
		}else{
			adapter.setImgStatus(false);
		}
	}
}
