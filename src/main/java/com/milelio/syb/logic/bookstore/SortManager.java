/*
 * Loads the category tree from the server and answers questions about it. getSortData shows a
 * progress dialog and sends a CategoryRequest to the handler set by registerHandler; parseList
 * checks the reply, decrypts it, keeps the raw array in FusionCode.sortData and returns
 * getFirSortList(). createTree flattens nested category JSON into data, a map from depth ("0",
 * "1", ...) to every item at that depth, each item remembering its parentId; isLeaf, isSpecial,
 * getList and getFirstList read that map. A separate stack of ids tracks the path of categories
 * the user has opened: forward pushes, backward pops, getId reads the top.
 */
package com.milelio.syb.logic.bookstore;

import android.os.Handler;

import com.milelio.syb.R;
import com.milelio.syb.logic.FusionCode;
import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.logic.model.store.BookListItem;
import com.milelio.syb.logic.model.store.SortItem;
import com.milelio.syb.service.requestImp.sort.CategoryRequest;
import com.milelio.syb.util.DES;
import com.milelio.syb.util.MyEncode;
import com.milelio.syb.util.ProgressDialogUtil;
import com.milelio.syb.util.Util;
import com.milelio.syb.util.json.JSONArray;
import com.milelio.syb.util.json.JSONException;
import com.milelio.syb.util.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * 分類结构管理器
 */
public class SortManager extends JsonManager {
	/**
	 * Navigation stack of category ids; the last element is the category currently shown.
	 */
	private Vector<String> ids;
	/**
	 * Depth as a decimal string to all items at that depth, across all parents; null until
	 * createTree runs and again after kill().
	 */
	private HashMap<String, Vector<SortItem>> data;
	private ProgressDialogUtil pd;
	/**
	 * 对象
	 */
	private static SortManager instance;

	private SortManager() {
		ids = new Vector<String>();
	}

	/**
	 * 取得对象
	 * 
	 * @return 对象
	 */
	public static SortManager getInstance() {
		if (instance == null)
			instance = new SortManager();
		return instance;
	}
	/**
	 * handler is not declared here, so it is the inherited field that getSortData passes to the
	 * request.
	 */
	public void registerHandler(Handler handler) {
		this.handler = handler;
	}
	public void getSortData() {
		initProgressDialogCancel();
		pd.showProgress();
		CategoryRequest request = new CategoryRequest();
		request.setHandler(handler);
		request.getJSONResponse();
	}
	public ArrayList<BookListItem> parseList(Object object) {
		JSONObject json = (JSONObject) object;
		try {
			if (json.has("result")
					&& this.checkStatus(json.getString("result"))) {
				if (json.has("data")) {
					String data = json.getString("data");
					data = Util.getServiceInternal(DES.decryptDES(data,
							MyEncode.a1()));
					// The decrypted data must be a JSON array of top-level categories.
					JSONArray temp = new JSONArray(data);
					if (temp != null) {
						// The raw array is kept in FusionCode.sortData before the first-level list
						// is built from it.
						FusionCode.sortData = temp;
						return this.getFirSortList();
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}
	public HashMap<String, Vector<SortItem>> getData() {
		return this.data;
	}
	/**
	 * Walks the array depth-first, tagging each item with parentId and storing it under key index.
	 * Example: parentId "p", index 0, array [{id:"1", sublist:[{id:"11"},{id:"12"}]}] puts "11"
	 * and "12" under "1" with parentId "1", then "1" under "0" with parentId "p". Missing id,
	 * name, icon or flag leave the SortItem defaults.
	 */
	public void createTree(String parentId, JSONArray temp, int index) {
		if (this.data == null)
			data = new HashMap<String, Vector<SortItem>>();
		int len = temp.length();
		Vector<SortItem> lay = new Vector<SortItem>();
		for (int i = 0; i < len; i++) {
			try {
				JSONObject jsonobj = temp.getJSONObject(i);
				SortItem item = new SortItem();
				item.parentId = parentId;
				if (jsonobj.has("id"))
					item.id = jsonobj.getString("id");
				if (jsonobj.has("name"))
					item.name = jsonobj.getString("name");
				if (jsonobj.has("icon"))
					item.icon = jsonobj.getString("icon");
				if (jsonobj.has("flag")) {
					item.flag = jsonobj.getString("flag");
				}
				lay.add(item);
				if (jsonobj.has("sublist")) {
					JSONArray next = jsonobj.getJSONArray("sublist");
					// Children are stored before their own layer, so deeper keys fill first; a
					// parent's item order is still kept within each key.
					this.createTree(item.id, next, index + 1);
				}
			} catch (JSONException e) {
				// A malformed element is skipped and the loop goes on with the next one.
				e.printStackTrace();
			}
		}
		// Appending merges siblings from different parents at the same depth; calling createTree
		// again without kill() adds the items a second time.
		Vector<SortItem> v = this.data.get(index + "");
		if (v != null)
			v.addAll(lay);
		else
			this.data.put(index + "", lay);
	}

	/**
	 * index is the depth key; true only when an item with this id at that depth has flag "0".
	 */
	public boolean isLeaf(String index, String book_id) {
		Vector<SortItem> temp = this.data.get(index);
		if (temp != null) {
			int len = temp.size();
			for (int i = 0; i < len; i++) {
				SortItem item = temp.get(i);
				if (item.id.equals(book_id) && item.flag.equals("0"))
					return true;
			}
		}
		return false;
	}
	/**
	 * True when cat_id is one of the depth-0 categories.
	 */
	public boolean isSpecial(String cat_id) {
		boolean result = false;
		Vector<SortItem> temp = this.getFirstList();
		int len = temp.size();
		for (int i = 0; i < len; i++) {
			SortItem item = temp.get(i);
			if (item.id.equals(cat_id)) {
				result = true;
				break;
			}
		}
		return result;
	}
	/**
	 * Children of id at depth index: an empty vector when none match, null when that depth has no
	 * entry.
	 */
	public Vector<SortItem> getList(String id, String index) {
		Vector<SortItem> temp = this.data.get(index);
		Vector<SortItem> result = null;
		if (temp != null) {
			result = new Vector<SortItem>();
			int len = temp.size();
			for (int i = 0; i < len; i++) {
				SortItem item = temp.get(i);
				if (item.parentId.equals(id)) {
					result.add(item);
				}
			}
		}
		return result;
	}
	/**
	 * Items stored with index 0, that is the top level when createTree is started at 0.
	 */
	public Vector<SortItem> getFirstList() {
		Vector<SortItem> temp = this.data.get("0");
		return temp;
	}

	public void forward(String id) {
		this.ids.add(id);
	}
	public void backward() {
		// Pops the top id; on an empty stack removeElementAt(-1) throws.
		this.ids.removeElementAt(ids.size() - 1);
	}
	public int getSize() {
		return this.ids.size();
	}
	public String getId() {
		// Vector.lastElement throws NoSuchElementException when no id has been pushed.
		return this.ids.lastElement();
	}
	public void clear() {
		this.ids.clear();
	}
	/**
	 * Drops the tree and the navigation stack; the next createTree builds a new map.
	 */
	public void kill() {
		this.data = null;
		this.clear();
	}
	/**
	 * Unlike SortBookManager's dialog, this one has no cancel listener.
	 */
	public void initProgressDialogCancel() {
		pd = null;
		pd = new ProgressDialogUtil(LogicFace.currentActivity, "", LogicFace.currentActivity.getResources().getText(R.string.processing).toString(),
				true, false, null);
	}
	public void closeProgressDialog() {
		if (pd != null) {
			pd.closeProgress();
		}
	}
	public void showProgress() {
		if (pd != null)
			pd.showProgress();
	}
}
