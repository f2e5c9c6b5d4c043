/*
 * Turns JSON payloads from the book-store service into model objects. Book, comment, purchase, ad,
 * "more" and recommended-app lists are built and returned, while favourites and cloud book lists
 * are passed straight to other managers. Most parsers read the array under "list" or an array
 * passed in, copy only the keys that are present so absent keys keep the model defaults, and stop
 * at the first JSONException, returning whatever was collected by then. The static page field is
 * shared by every instance and overwritten by the two cloud-list parsers. The handler field is
 * attached to each ad item that getAdList builds.
 */
package com.milelio.syb.logic.bookstore;

import android.os.Handler;

import com.milelio.syb.logic.FusionCode;
import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.logic.bookshelf.BookShelfLogic;
import com.milelio.syb.logic.bookshelf.BookShelfManager;
import com.milelio.syb.logic.model.MyBookNode;
import com.milelio.syb.logic.model.store.AdItem;
import com.milelio.syb.logic.model.store.BookListItem;
import com.milelio.syb.logic.model.store.BuyedListItem;
import com.milelio.syb.logic.model.store.CommentItem;
import com.milelio.syb.logic.model.store.FavListItem;
import com.milelio.syb.logic.model.store.MoreItem;
import com.milelio.syb.logic.model.store.RecomAppItem;
import com.milelio.syb.service.request.Request;
import com.milelio.syb.util.Util;
import com.milelio.syb.util.json.JSONArray;
import com.milelio.syb.util.json.JSONException;
import com.milelio.syb.util.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

public class JsonManager {
	/**
	 * Last "page" value seen by refreshData or getLocalBookList. Being static, it is shared across
	 * all instances, and it keeps its old value when a response has no page key.
	 */
	public static String page = null;
	/**
	 * getAdList copies this into each AdItem it builds; it stays null until something assigns it.
	 */
	protected Handler handler = null;

	/**
	 * Success only for the exact string "1000", with no trimming, so " 1000" returns false.
	 */
	public boolean checkStatus(String status) {
		if (status.equals("1000")) {
			return true;
		}
		return false;
	}

	/**
	 * Returns 0 both when "count" is absent and when it can't be read as an int, so callers can't
	 * tell an empty result from a missing count.
	 */
	protected int getTotal(JSONObject content) {
		int total = 0;
		if (content.has("count")) {
			try {
				total = content.getInt("count");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return total;
	}

	/**
	 * Builds one BookListItem per entry of the "list" array, in server order. The price goes into
	 * ecoin from "ecoin" when present, otherwise from "price". A malformed entry ends the loop,
	 * and the items parsed before it are still returned.
	 */
	public ArrayList<BookListItem> getList(JSONObject content) {
		BookListItem bookItem;
		ArrayList<BookListItem> recomList = new ArrayList<BookListItem>();
		JSONArray arr = content.optJSONArray("list");
		JSONObject jsonobj;
		int length = arr.length();
		try {
			for (int i = 0; i < length; i++) {
				jsonobj = arr.getJSONObject(i);
				bookItem = new BookListItem();
				if (jsonobj.has("book_id")) {
					bookItem.book_id = jsonobj.getString("book_id");
				}
				if (jsonobj.has("name")) {
					bookItem.name = jsonobj.getString("name");
				}
				if (jsonobj.has("author")) {
					bookItem.author = jsonobj.getString("author");
				}
				if (jsonobj.has("cover")) {
					bookItem.cover = jsonobj.getString("cover");
				}
				if (jsonobj.has("ecoin")) {
					bookItem.ecoin = jsonobj.getString("ecoin");
				} else if (jsonobj.has("price")) {
					bookItem.ecoin = jsonobj.getString("price");
				}
				if (jsonobj.has("online_status")) {
					bookItem.online_status = jsonobj.getString("online_status");
				}
				if (jsonobj.has("comment_count")) {
					bookItem.comment_count = jsonobj.getString("comment_count");
				}
				if (jsonobj.has("star")) {
					bookItem.star = jsonobj.getString("star");
				}
				recomList.add(bookItem);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return recomList;
	}

	/**
	 * Same pattern as getList, but for comments. sendtime is run through Util.getDetailTime before
	 * it is stored, so comItem.sendtime holds the converted value rather than the raw one.
	 */
	public ArrayList<CommentItem> getCommList(JSONObject content) {
		CommentItem comItem;
		ArrayList<CommentItem> comList = new ArrayList<CommentItem>();
		JSONArray arr = content.optJSONArray("list");
		JSONObject jsonobj;
		int length = arr.length();
		try {
			for (int i = 0; i < length; i++) {
				jsonobj = arr.getJSONObject(i);
				comItem = new CommentItem();
				if (jsonobj.has("user_id")) {
					comItem.user_id = jsonobj.getString("user_id");
				}
				if (jsonobj.has("nickname")) {
					comItem.nickname = jsonobj.getString("nickname");
				}
				if (jsonobj.has("user_name")) {
					comItem.user_name = jsonobj.getString("user_name");
				}
				if (jsonobj.has("title")) {
					comItem.title = jsonobj.getString("title");
				}
				if (jsonobj.has("content")) {
					comItem.content = jsonobj.getString("content");
				}
				if (jsonobj.has("star")) {
					comItem.star = jsonobj.getString("star");
				}
				if (jsonobj.has("star")) {
					comItem.star = jsonobj.getString("star");
				}
				if (jsonobj.has("sendtime")) {
					String time = jsonobj.getString("sendtime");
					comItem.sendtime = Util.getDetailTime(time);
				}
				comList.add(comItem);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return comList;
	}

	/**
	 * Reads category entries from the shared FusionCode.sortData array rather than from a
	 * response. It maps id to book_id and icon to cover, so the categories can be shown as
	 * BookListItems. Returns an empty list when sortData is null.
	 */
	public ArrayList<BookListItem> getFirSortList() {
		BookListItem bookItem;
		ArrayList<BookListItem> recomList = new ArrayList<BookListItem>();
		int length = 0;
		JSONObject jsonobj;
		if (FusionCode.sortData != null) {
			length = FusionCode.sortData.length();
		} else {
			return recomList;
		}
		for (int i = 0; i < length; i++) {
			// The try is inside the loop, so one malformed entry is skipped and the remaining
			// entries are still read.
			try {
				jsonobj = FusionCode.sortData.getJSONObject(i);
				bookItem = new BookListItem();
				if (jsonobj.has("id")) {
					bookItem.book_id = jsonobj.getString("id");
				}
				if (jsonobj.has("name")) {
					bookItem.name = jsonobj.getString("name");
				}
				if (jsonobj.has("icon")) {
					bookItem.cover = jsonobj.getString("icon");
				}
				recomList.add(bookItem);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return recomList;
	}

	/**
	 * Parses purchased books. Only entries whose display is "1" are kept, and each is inserted at
	 * index 0, so the returned list runs in reverse of server order.
	 */
	public ArrayList<BuyedListItem> getBuyList(JSONObject content,
			boolean isProduct) {
		BuyedListItem buyItem;
		ArrayList<BuyedListItem> buyList = new ArrayList<BuyedListItem>();
		JSONArray arr = content.optJSONArray("list");
		JSONObject jsonobj;
		int length = arr.length();
		try {
			for (int i = 0; i < length; i++) {
				jsonobj = arr.getJSONObject(i);
				buyItem = new BuyedListItem();
				if (jsonobj.has("book_id")) {
					buyItem.book_id = jsonobj.getString("book_id");
				}
				if (jsonobj.has("name")) {
					buyItem.name = jsonobj.getString("name");
				}
				if (jsonobj.has("author")) {
					buyItem.author = jsonobj.getString("author");
				}
				if (jsonobj.has("cover")) {
					buyItem.cover = jsonobj.getString("cover");
				}
				if (jsonobj.has("buy_date")) {
					String time = jsonobj.getString("buy_date");
					// buy_date is converted with Util.getTime before storing; the raw value is not
					// kept.
					buyItem.buy_date = Util.getTime(time);
				}

				if (jsonobj.has("ecoin")) {
					buyItem.ecoin = jsonobj.getString("ecoin");
				}
				if (jsonobj.has("category")) {
					buyItem.category = jsonobj.getString("category");
				}
				// pay_type decides which price field sets free. Types 1, 4 and 5 compare ecoin
				// with "0", type 2 compares rmb with "0.00", and type 3 compares usd with "0.00".
				// A zero price gives free 0 and any other string gives 1. Other types, or a
				// missing price field, leave free untouched. Example: pay_type "2" with rmb "0.00"
				// gives free 0.
				if (jsonobj.has("pay_type")) {
					int type = Integer.parseInt(jsonobj.getString("pay_type"));
					if (type == 1 || type == 4 || type == 5) {
						if (jsonobj.has("ecoin")) {
							if ("0".equals(jsonobj.getString("ecoin"))) {
								buyItem.free = 0;
							} else
								buyItem.free = 1;
						}
					} else if (type == 2) {
						if (jsonobj.has("rmb")) {
							if ("0.00".equals(jsonobj.getString("rmb"))) {
								buyItem.free = 0;
							} else
								buyItem.free = 1;
						}
					} else if (type == 3) {
						if (jsonobj.has("usd")) {
							if ("0.00".equals(jsonobj.getString("usd"))) {
								buyItem.free = 0;
							} else
								buyItem.free = 1;
						}
					}
				}
				if (jsonobj.has("display")) {
					buyItem.display = jsonobj.getString("display");
				}
				if (jsonobj.has("sync_date")) {
					buyItem.syn_time = jsonobj.getString("sync_date");
				}
				// Prepending reverses the order: entries A, B and C that all have display "1" come
				// out as C, B, A.
				if (buyItem.display.equals("1")) {
					buyList.add(0, buyItem);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return buyList;
	}

	/**
	 * Returns nothing; each parsed favourite is written through FavoriteManager instead. Status
	 * "1" calls updateDb with false, and any other non-null status calls it with true. An entry
	 * with no status is parsed but then dropped.
	 */
	public void getFavList(JSONObject content) {
		FavListItem favItem;
		JSONArray arr = content.optJSONArray("list");
		JSONObject jsonobj;
		int length = arr.length();
		try {
			for (int i = 0; i < length; i++) {
				jsonobj = arr.getJSONObject(i);
				favItem = new FavListItem();
				if (jsonobj.has("book_id")) {
					favItem.book_id = jsonobj.getString("book_id");
				}
				if (jsonobj.has("name")) {
					favItem.name = jsonobj.getString("name");
				}
				if (jsonobj.has("author")) {
					favItem.author = jsonobj.getString("author");
				}
				if (jsonobj.has("cover")) {
					favItem.cover = jsonobj.getString("cover");
				}
				if (jsonobj.has("status")) {
					favItem.status = jsonobj.getString("status");
				}
				if (jsonobj.has("memo")) {
					favItem.memo = jsonobj.getString("memo");
				}
				if (jsonobj.has("collect_date")) {
					favItem.collect_date = jsonobj.getString("collect_date");
				}
				if (jsonobj.has("price")) {
					favItem.price = jsonobj.getString("price");
				}
				if (favItem.status != null) {
					if (favItem.status.equals("1")) {
						FavoriteManager.getInstance().updateDb(favItem, false);
					} else {
						FavoriteManager.getInstance().updateDb(favItem, true);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Turns a cloud file list into MyBookNode entries and hands each one to
	 * BookShelfLogic.refreshBookNode. An entry is skipped when its filename has no dot, or when
	 * the filename contains none of .txt, .html or .epub. An entry with no filename gets through
	 * the filter but never reaches refreshBookNode, because that call needs a filename.
	 */
	public void refreshData(JSONObject content) {
		try {
			if (content.has("page")) {
				page = content.getString("page");
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		JSONArray arr = content.optJSONArray("list");
		JSONObject jsonobj;
		int length = arr.length();
		try {
			for (int i = 0; i < length; i++) {
				jsonobj = arr.getJSONObject(i);
				MyBookNode bookNode = new MyBookNode();
				if (jsonobj.has("transaction_id")) {
					bookNode.transaction_id = jsonobj.getString("transaction_id");
				}
				if (jsonobj.has("filename")) {
					String temp = jsonobj.getString("filename");
					bookNode.fileName = temp;
					// bookName is the part before the first dot, while fileType below uses the
					// last dot. For "my.book.epub" that gives bookName "my" and fileType ".epub".
					if (temp.indexOf(".") < 0) {
						continue;
					}
					bookNode.bookName = temp.substring(0, temp.indexOf("."));
					// This is a substring test, not an extension test, so a name such as
					// "a.txt.zip" passes it.
					if (bookNode.fileName != null
							&& !bookNode.fileName.contains(".txt")
							&& !bookNode.fileName.contains(".html")
							&& !bookNode.fileName.contains(".epub")) {
						continue;
					}
				}
				if (jsonobj.has("url")) {
					bookNode.url = jsonobj.getString("url");
				}
				if (jsonobj.has("hash")) {
					bookNode.md5 = jsonobj.getString("hash");
				}
				if (jsonobj.has("size")) {
					bookNode.fileSize = Long.parseLong(jsonobj
							.getString("size"));
				}
				// Each node gets the current user id, a new id from getMinBookId, and the fixed
				// values status 9 and taskType 1. The paths below are then derived from that id.
				bookNode.user_id = FusionCode.use_id;
				bookNode.bookId = BookShelfManager.getInstance().getMinBookId();
				bookNode.status = 9;
				bookNode.taskType = 1;
				if (bookNode.fileName != null) {
					String fileType = bookNode.fileName.substring(bookNode.fileName
							.lastIndexOf("."));
					// .txt and .html files use a single cloud path for both install and save.
					// Other kinds, which here can only be .epub, save to the cloud path and
					// install to a separate path for the same id.
					if (bookNode.fileName.contains(".txt")
							|| bookNode.fileName.contains(".html")) {
						bookNode.installPath = bookNode.savePath = LogicFace.getInstance()
								.getCloudZipPathById(bookNode.bookId, fileType);
					} else {
						bookNode.installPath = LogicFace.getInstance()
								.getInstallPathById(bookNode.bookId);
						bookNode.savePath = LogicFace.getInstance()
								.getCloudZipPathById(bookNode.bookId, fileType);
					}
					bookNode.msgHandler = BookShelfLogic.getInstance()
							.getBookShelfHandler();
					bookNode.timeStatus = System.currentTimeMillis();
					BookShelfLogic.getInstance().refreshBookNode(bookNode);
				}
			}
			// Reached only when the loop finishes without a JSONException; an exception jumps past
			// this close.
			if (LogicFace.db != null) {
				LogicFace.db.closeDatabase();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same filtering and path setup as refreshData, with two differences. Files already on the
	 * shelf, matched by hash through isBookExist, are skipped. New files go to addBookToTop with 1
	 * instead of to refreshBookNode.
	 */
	public void getLocalBookList(JSONObject content) {
		try {
			if (content.has("page")) {
				page = content.getString("page");
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		JSONArray arr = content.optJSONArray("list");
		JSONObject jsonobj;
		int length = arr.length();
		try {
			for (int i = 0; i < length; i++) {
				jsonobj = arr.getJSONObject(i);
				MyBookNode bookNode = new MyBookNode();
				if (jsonobj.has("transaction_id")) {
					bookNode.transaction_id = jsonobj.getString("transaction_id");
				}
				if (jsonobj.has("filename")) {
					String temp = jsonobj.getString("filename");
					bookNode.fileName = temp;
					if (temp.indexOf(".") < 0) {
						continue;
					}
					bookNode.bookName = temp.substring(0, temp.indexOf("."));
					if (bookNode.fileName != null
							&& !bookNode.fileName.contains(".txt")
							&& !bookNode.fileName.contains(".html")
							&& !bookNode.fileName.contains(".epub")) {
						continue;
					}
				}
				if (jsonobj.has("url")) {
					bookNode.url = jsonobj.getString("url");
				}
				if (jsonobj.has("hash")) {
					bookNode.md5 = jsonobj.getString("hash");
				}
				if (jsonobj.has("size")) {
					bookNode.fileSize = Long.parseLong(jsonobj
							.getString("size"));
				}
				bookNode.user_id = FusionCode.use_id;
				// This check runs before getMinBookId, so no id is requested for a file that is
				// already present.
				if (BookShelfLogic.getInstance().isBookExist(bookNode.md5)) {
					continue;
				}
				bookNode.bookId = BookShelfManager.getInstance().getMinBookId();
				bookNode.status = 9;
				bookNode.taskType = 1;
				if (bookNode.fileName != null) {
					String fileType = bookNode.fileName.substring(bookNode.fileName
							.lastIndexOf("."));
					if (bookNode.fileName.contains(".txt")
							|| bookNode.fileName.contains(".html")) {
						bookNode.installPath = bookNode.savePath = LogicFace.getInstance()
								.getCloudZipPathById(bookNode.bookId, fileType);
					} else {
						bookNode.installPath = LogicFace.getInstance()
								.getInstallPathById(bookNode.bookId);
						bookNode.savePath = LogicFace.getInstance()
								.getCloudZipPathById(bookNode.bookId, fileType);
					}
					bookNode.msgHandler = BookShelfLogic.getInstance()
							.getBookShelfHandler();
					bookNode.timeStatus = System.currentTimeMillis();
					BookShelfLogic.getInstance().addBookToTop(bookNode, 1);
				}
			}
			if (LogicFace.db != null) {
				LogicFace.db.closeDatabase();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Collects only "type" and "ad_target". Each entry overwrites the one before, so the map holds
	 * the last value found for each key. Any exception ends the loop silently, and the values
	 * stored so far are kept.
	 */
	public HashMap<String, String> getAdmob(JSONArray arr) {
		HashMap<String, String> dataMap = new HashMap<String, String>();
		int length = arr.length();
		try {
			for (int i = 0; i < length; i++) {
				JSONObject jsonobj = arr.getJSONObject(i);
				if (jsonobj.has("type")) {
					dataMap.put("type", jsonobj.getString("type"));
				}
				if (jsonobj.has("ad_target")) {
					dataMap.put("ad_target", jsonobj.getString("ad_target"));
				}
			}
		} catch (Exception e) {

		}
		return dataMap;
	}

	/**
	 * Pairs consecutive entries into AdItems: entries 0 and 1 form the first item, entries 2 and 3
	 * the second. Five entries therefore give three items, and the last one has an empty right
	 * slot. After each entry, the current item gets the handler and getBookPic is called for it.
	 */
	public ArrayList<AdItem> getAdList(JSONArray arr) {
		AdItem adItem = null;
		ArrayList<AdItem> favList = new ArrayList<AdItem>();
		JSONObject jsonobj;
		int length = arr.length();
		try {
			for (int i = 0; i < length; i++) {
				jsonobj = arr.getJSONObject(i);

				// Even entries start a new item (left slot), odd entries fill its right slot
				if (i % 2 == 0) {
					adItem = new AdItem();
					if (jsonobj.has("id")) {
						adItem.id_left = jsonobj.getString("id");
					}
					if (jsonobj.has("sf")) {
						adItem.sf_left = jsonobj.getString("sf");
					}
					if (jsonobj.has("bf")) {
						adItem.bf_left = jsonobj.getString("bf");
					}
					if (jsonobj.has("url")) {
						String temp = jsonobj.getString("url");
						// A left-slot url is kept if it starts with "http" or parses as an
						// integer; anything else becomes "". Right-slot urls below are stored as
						// given.
						if (temp.startsWith("http")) {
							adItem.link_left = temp;
						} else {
							try {
								Integer. parseInt(temp);
								adItem.link_left = temp;
							} catch (NumberFormatException e) {
								adItem.link_left = "";
								e.printStackTrace();
							}
						}
					}
					if (jsonobj.has("type")) {
						adItem.type_left = jsonobj.getString("type");
					}
					favList.add(adItem);
				} else {
					if (jsonobj.has("id")) {
						adItem.id_right = jsonobj.getString("id");
					}
					if (jsonobj.has("sf")) {
						adItem.sf_right = jsonobj.getString("sf");
					}
					if (jsonobj.has("bf")) {
						adItem.bf_right = jsonobj.getString("bf");
					}
					if (jsonobj.has("url")) {
						adItem.link_right = jsonobj.getString("url");
					}
					if (jsonobj.has("type")) {
						adItem.type_right = jsonobj.getString("type");
					}
				}
				// Runs for both even and odd entries, so an odd entry updates the item that the
				// entry before it created.
				adItem.updateHandler = handler;
				getBookPic(adItem);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return favList;
	}

	/**
	 * One MoreItem per entry, in order. url is stored in link without the check that getAdList
	 * applies to left slots.
	 */
	public ArrayList<MoreItem> getMoreAdList(JSONArray arr) {
		MoreItem moreItem;
		ArrayList<MoreItem> moreList = new ArrayList<MoreItem>();
		JSONObject jsonobj;
		int length = arr.length();
		try {
			for (int i = 0; i < length; i++) {
				jsonobj = arr.getJSONObject(i);

				moreItem = new MoreItem();
				if (jsonobj.has("id")) {
					moreItem.id = jsonobj.getString("id");
				}
				if (jsonobj.has("sf")) {
					moreItem.sf = jsonobj.getString("sf");
				}
				if (jsonobj.has("bf")) {
					moreItem.bf = jsonobj.getString("bf");
				}
				if (jsonobj.has("url")) {
					moreItem.link = jsonobj.getString("url");
				}
				if (jsonobj.has("type")) {
					moreItem.type = jsonobj.getString("type");
				}
				moreList.add(moreItem);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return moreList;
	}

	/**
	 * sf and bf become the small and big image urls, and url and title are copied as given.
	 */
	public ArrayList<RecomAppItem> getRecommAppList(JSONArray arr) {
		RecomAppItem appItem;
		ArrayList<RecomAppItem> appList = new ArrayList<RecomAppItem>();
		JSONObject jsonobj;
		int length = arr.length();
		try {
			for (int i = 0; i < length; i++) {
				jsonobj = arr.getJSONObject(i);

				appItem = new RecomAppItem();
				if (jsonobj.has("id")) {
					appItem.id = jsonobj.getString("id");
				}
				if (jsonobj.has("sf")) {
					appItem.small_img_url = jsonobj.getString("sf");
				}
				if (jsonobj.has("bf")) {
					appItem.big_img_url = jsonobj.getString("bf");
				}
				if (jsonobj.has("url")) {
					appItem.url = jsonobj.getString("url");
				}
				if (jsonobj.has("title")) {
					appItem.title = jsonobj.getString("title");
				}
				appList.add(appItem);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return appList;
	}

	/**
	 * Sends a picture request for each side whose small-image url is non-empty, and routes each
	 * reply to that side's picture handler. The pictures arrive through those handlers; nothing is
	 * returned here.
	 */
	public void getBookPic(AdItem info) {
		Request request_l = null;
		Request request_r = null;
		if (!info.sf_left.equals("")) {
			request_l = new Request(info.sf_left);
			request_l.setHandler(info.left_picHandler);
			request_l.sendPicRequest();
		}
		if (!info.sf_right.equals("")) {
			request_r = new Request(info.sf_right);
			request_r.setHandler(info.right_picHandler);
			request_r.sendPicRequest();
		}
	}

	public Object parseSysData(Object object) {
		return null;
	}
}
