/*
 * Runs a book search page. A typed key, the search button or a tapped hot tag starts a paged query
 * through the SearchManager singleton, and its replies come back on handler and fill a
 * BookItemAdapter list. The fields page, total, isPulled and hasClick are shared by these start
 * paths, by sendRequest and addPage for scroll paging, and by the reply handler, which rolls page
 * back on failure. Hot tags are requested in onResume until a reply arrives on tagHandler, and
 * they are shown while the box or the result list is empty. Tapping a result sends detail, hit,
 * buy-status and related-book requests and swaps the search view for the detail view.
 */
package com.milelio.syb.ui.activity.store;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.milelio.syb.R;
import com.milelio.syb.logic.FusionCode;
import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.logic.bookstore.AdvManager;
import com.milelio.syb.logic.bookstore.BookInfoManager;
import com.milelio.syb.logic.bookstore.BuyRecordManager;
import com.milelio.syb.logic.bookstore.RelativeBookManager;
import com.milelio.syb.logic.bookstore.SearchManager;
import com.milelio.syb.logic.bookstore.SystemInitManager;
import com.milelio.syb.logic.model.store.BookListItem;
import com.milelio.syb.logic.model.store.SearchTagItem;
import com.milelio.syb.service.requestImp.book.DoHitRequest;
import com.milelio.syb.service.requestImp.search.SearchRecommendRequest;
import com.milelio.syb.ui.activity.HomeActivity;
import com.milelio.syb.ui.adapter.BookItemAdapter;
import com.milelio.syb.ui.myview.IpListView;
import com.milelio.syb.util.DES;
import com.milelio.syb.util.DialogUtil;
import com.milelio.syb.util.MyEncode;
import com.milelio.syb.util.ToastUtil;
import com.milelio.syb.util.Util;
import com.milelio.syb.util.json.JSONArray;
import com.milelio.syb.util.json.JSONException;
import com.milelio.syb.util.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	/**
	 * 1-based page of the next or last request; addPage raises it before a scroll fetch and the
	 * reply handler lowers it again on failure, never below 1.
	 */
	private int page = 1;

	private EditText editText_search;

	private View all;

	private ImageView search;

	private String key;

	private IpListView list;

	private TextView info;

	/**
	 * Result count reported for the current key; 0 means no first page has arrived yet, which
	 * sendRequest uses to refuse paging.
	 */
	private int total;

	private ListView list_tag;

	private List<SearchTagItem> tag_data = new ArrayList<SearchTagItem>();

	/**
	 * True while a search request is pending; set before each SearchManager call and cleared at
	 * the start of every reply on handler, so only one request runs at a time.
	 */
	private boolean isPulled;

	/**
	 * Set when a search starts and cleared when its reply arrives or the key is empty, so repeated
	 * Enter or button presses don't start a second search.
	 */
	private boolean hasClick;

	private BookItemAdapter adapter;

	/**
	 * Starts true so the first onResume requests the hot tags; only a 500 or 520 reply sets it
	 * back to true, to retry on the next resume.
	 */
	private boolean getTagFailed = true;

	/**
	 * Plain Handler with no handleMessage override, passed to DoHitRequest as its reply target.
	 */
	private Handler han = new Handler();

	View.OnKeyListener onKeySearch = new View.OnKeyListener() {

		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Only Enter on key up starts a search, and returning true consumes it. Other keys
			// fall through to return false so the EditText still handles them.
			if (event.getAction() == KeyEvent.ACTION_UP
					&& keyCode == KeyEvent.KEYCODE_ENTER) {

				if (!hasClick) {

					Util.hidekeyboard();
					hasClick = true;
					// 加载标记为false
					isEnd = false;
					page = 1;// 搜索默认永远 从第一页开始请求数据
					total = 0;
					info.setText(R.string.list_update_down);

					key = editText_search.getText().toString().trim();
					// An empty key clears the results, re-enables searching and shows the hot tags
					// instead of sending a request.
					if ("".equals(key)) {
						adapter.clear();
						adapter.notifyDataSetChanged();

						hasClick = false;
						isEnd = true;
						// 如果用户清空搜索框 加载到末尾
						list_tag.setVisibility(View.VISIBLE);
						list.setVisibility(View.INVISIBLE);
						return true;
					}

					list_tag.setVisibility(View.GONE);
					adapter.clear();
					adapter.notifyDataSetChanged();

					// hasClick is already true here, so sendRequest passes its first guard even
					// though total is 0.
					sendRequest(false);
					return true;
				}
			}
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				Util.hidekeyboard();
			} else {
				// On key up the deletion has already been applied, so empty text means the user
				// just cleared the box: tags come back and old results are dropped.
				if (event.getAction() == KeyEvent.ACTION_UP
						&& keyCode == KeyEvent.KEYCODE_DEL) {
					if ("".equals(editText_search.getText().toString())) {
						list_tag.setVisibility(View.VISIBLE);
						list.setVisibility(View.INVISIBLE);

						adapter.clear();
						adapter.notifyDataSetChanged();
					}
				}
			}
			return false;
		}
	};

	/**
	 * Same steps as the Enter branch of onKeySearch; keep the two in step when changing either.
	 */
	View.OnClickListener searchListener = new View.OnClickListener() {

		public void onClick(View v) {
			if (!hasClick) {
				Util.hidekeyboard();
				hasClick = true;
				// 加载标记为false
				isEnd = false;
				page = 1;// 搜索默认永远 从第一页开始请求数据
				total = 0;
				info.setText(R.string.list_update_down);

				key = editText_search.getText().toString().trim();
				if ("".equals(key)) {
					adapter.clear();
					adapter.notifyDataSetChanged();

					isEnd = true;
					hasClick = false;
					// 如果用户清空搜索框 加载到末尾
					list_tag.setVisibility(View.VISIBLE);
					list.setVisibility(View.INVISIBLE);
					return;
				}

				list_tag.setVisibility(View.GONE);
				adapter.clear();
				adapter.notifyDataSetChanged();

				sendRequest(false);
			}
		}
	};

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every reply clears isPulled, so the next scroll may request again.
			final int what = msg.what;
			Object object = msg.obj;

			isPulled = false;
			switch (what) {
			case 300:
				hasClick = false;
				// A null list counts as a failure and the page is rolled back.
				ArrayList<BookListItem> data = SearchManager.getInstance()
						.parseList(object);
				if (data != null) {
					// Only the first reply for a key reads the count; a count of 0 hides the list
					// and shows the empty-result toast.
					if (total == 0) {
						total = SearchManager.getInstance().getNum();
						if (total == 0) {
							list.setVisibility(View.INVISIBLE);
							ToastUtil.showShotToast(R.string.result_null);
						} else {
							list.setVisibility(View.VISIBLE);
						}
					}
					// An empty adapter means page 1, so the list is replaced; later pages are
					// appended.
					if (adapter.getCount() == 0) {
						adapter.setList(data);
					} else {
						adapter.add(data);
					}
					list.resetState();
					adapter.notifyDataSetChanged();

					// Treats each page as 10 items: with total 25, page 2 gives 20 and more loads
					// are allowed, while page 3 gives 30 and isEnd is set.
					int loadedCount = page * 10;
					if (loadedCount >= total) {
						// 表示达到末尾
						isEnd = true;
					}
				} else {
					// Undoes the addPage increment so the same page is requested again on the next
					// scroll.
					if (page > 1) {
						page -= 1;
					}
					list.resetState();
				}
				SearchManager.getInstance().closeProgressDialog();
				break;
			case 500:
			case 520:
				hasClick = false;
				if (page > 1) {
					page -= 1;
				}
				list.resetState();
				SearchManager.getInstance().closeProgressDialog();
				// The timeout toast appears only while onResume has marked this activity for
				// toasts.
				if (LogicFace.activityForToastShow instanceof SearchActivity)
					ToastUtil.showShotToast(R.string.connect_timeout);
				break;
			// Rolls back like the failures above but leaves the progress dialog open and shows no
			// toast.
			case 529:
				hasClick = false;
				if (page > 1) {
					page -= 1;
				}
				list.resetState();
				break;
			}
		}
	};

	private Handler tagHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			final int what = msg.what;
			Object object = msg.obj;

			switch (what) {
			case 300:

				// The reply's data field is DES-decrypted and passed through
				// Util.getServiceInternal before being read as a JSON array of tag/url objects.
				JSONObject json = (JSONObject) object;
				try {
					if (json.has("result")
							&& json.getString("result").equals("1000")) {
						if (json.has("data")) {
							String data = json.getString("data");
							data = DES.decryptDES(data, MyEncode.a1());
							data = Util.getServiceInternal(data);
							JSONArray arr = new JSONArray(data);
							int length = arr.length();
							// tags is rebuilt on each reply and backs both the tag adapter and the
							// tag click lookup, so its order must match the rows.
							tags = new ArrayList<String>();
							for (int i = 0; i < length; i++) {
								JSONObject jsonobj = arr.getJSONObject(i);
								SearchTagItem item = new SearchTagItem();
								if (jsonobj.has("tag")) {
									item.tag = jsonobj.getString("tag");
								}
								if (jsonobj.has("url")) {
									item.url = jsonobj.getString("url");
								}
								tag_data.add(item);
								tags.add(item.tag);
							}
							ArrayAdapter<String> adapter_tag = new ArrayAdapter<String>(
									SearchActivity.this, R.layout.tag_item, tags);
							list_tag.setAdapter(adapter_tag);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Any 300 reply counts as done, even one without result 1000 or one whose parsing
				// throws, so onResume won't ask again.
				getTagFailed = false;
				break;
			case 500:
			case 520:
				getTagFailed = true;
				break;
			}
		}
	};

	/**
	 * Tag texts in row order; null until the first tag reply, and read by the tag click listener.
	 */
	List<String> tags;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);

		initView();
		initData();
	}

	/**
	 * Must run before initData, because the adapter there is built on list.
	 */
	private void initView() {
		all = findViewById(R.id.father);
		detail = (RelativeLayout) findViewById(R.id.detail);
		list_tag= (ListView) findViewById(R.id.list_tag);
		scrollView = (ScrollView) findViewById(R.id.scroll);

		list = (IpListView) findViewById(R.id.list_search);

		search = (ImageView) findViewById(R.id.searchbtn);
		editText_search = (EditText) findViewById(R.id.edit_search);
		editText_search.setOnKeyListener(onKeySearch);
		// Tapping an empty box brings the tags back; returning false lets the EditText still take
		// focus.
		editText_search.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_UP
						&& "".equals(editText_search.getText().toString())) {
					list_tag.setVisibility(View.VISIBLE);
				}
				return false;
			}
		});

		search.setOnClickListener(searchListener);

		// 添加底部"会员账户充值"View
		View bottom = list.getBottomView();
		// The footer becomes the last row, which onItemClick leaves out of book taps.
		list.addFooterView(bottom);
		account = (Button) (bottom.findViewById(R.id.account));
		account.setVisibility(View.GONE);

		info = (TextView) findViewById(R.id.info);

		list.setVisibility(View.INVISIBLE);

		list_tag.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Sets the tag as the key and requests page 1 directly, marking isPulled but
				// leaving hasClick false.
				key = tags.get(position);
				editText_search.setText(key);
				isEnd = false;
				page = 1;// 搜索默认永远 从第一页开始请求数据
				total = 0;

				Util.hidekeyboard();
				list_tag.setVisibility(View.GONE);
				adapter.clear();
				adapter.notifyDataSetChanged();
				isPulled = true;
				SearchManager.getInstance().getSearchData(key, page);
			}
		});
	}

	private void initData() {
		// Replies from the SearchManager singleton reach this activity through handler; onDestroy
		// clears the manager.
		SearchManager.getInstance().registerHandler(handler);

		adapter = new BookItemAdapter(list);
		refreshAdapter = adapter;
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		list.setOnScrollListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 最上层显示
		LogicFace.activityForToastShow = this;
		((HomeActivity) getParent()).setProductTitleVisible(false);
		// While the detail view is hidden the parent shows its setting and shelf controls; over a
		// book detail it hides them.
		if (detail.getVisibility() == View.INVISIBLE) {
			((HomeActivity) getParent()).setSettingVisible(true);
			((HomeActivity) getParent()).setShelfVisible(true);
		} else {
			((HomeActivity) getParent()).setSettingVisible(false);
			((HomeActivity) getParent()).setShelfVisible(false);
		}

		LogicFace.detailActivity = this;
		initHolder();

		int color = getResources().getColor(R.color.list_bg);
		FusionCode.title_img.setBackgroundColor(color);

		// 首先判断当前有无网络
		if (!Util.isNetworkAvailable(LogicFace.currentActivity)) {
			// 如果没有联网
			DialogUtil.showNetWorkConfirm(R.string.tip_no_network);
		} else {
			// 如果是首次进入详情，则需要请求详情广告图
			if (!hasGetDetailAd) {
				// The ad request is sent only until hasGetDetailAd is set.
				AdvManager.getInstance().getDetailAdData(detailAdHandler);
			}
			showOrHideAd(SystemInitManager.getInstance().getSwictNode().bookInfoAdSwitch);

			if (adapter != null && adapter.getCount() <= 0)// 如果没有搜索内容，显示热门标签
				list_tag.setVisibility(View.VISIBLE);

			if (getTagFailed) {
				// Cleared before sending, so repeated resumes don't send duplicate tag requests
				// while one is pending.
				getTagFailed = false;
				SearchRecommendRequest request = new SearchRecommendRequest();
				request.setHandler(tagHandler);
				request.getJSONResponse();
			}
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Util.hidekeyboard();
		// parent.getCount() includes the footer row, so the last position is skipped; item_clicked
		// blocks a second tap.
		if (!item_clicked && position < parent.getCount() - 1) {
			((HomeActivity) getParent()).setSettingVisible(false);
			((HomeActivity) getParent()).setShelfVisible(false);
			item_clicked = true;
			lay_index++;

			BookListItem item = (BookListItem) adapter.getItem(position);

			initHolderData(item);

			// 书籍 详情 consume
			BookInfoManager.getInstance().getDetail(item.book_id);

			// 书籍击中 request
			DoHitRequest req = new DoHitRequest();
			req.setHandler(han);
			// Detail, hit, buy-status and related-book requests are all sent for the same book_id.
			req.getJSONResponse(item.book_id);

			// 书籍获得状态 request
			BuyRecordManager.getInstance().getStatus(item.book_id);

			// 相关 请求
			RelativeBookManager.getInstance().getInfo(item.book_id);

			// onResume reads detail's visibility to choose the parent's controls.
			all.setVisibility(View.INVISIBLE);
			detail.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Returns the search page root, which onItemClick hides when the detail opens.
	 */
	public View getContent() {
		return all;
	}

	@Override
	public void sendRequest(boolean isFreeSort) {
		// Blocks scroll paging before a search has produced a count; a new search passes because
		// hasClick is set first.
		if (!hasClick && total <= 0) {
			list.resetState();
			return;
		}
		// A request is already pending, so only the list's loading state is reset.
		if (isPulled) {
			list.resetState();
			return;
		}
		isPulled = true;
		SearchManager.getInstance().getSearchData(key, page);
	}

	@Override
	public void addPage(boolean isFreeSort) {
		// The page advances only when no request is pending, so a scroll during a fetch doesn't
		// skip a page.
		if (!isPulled)
			page++;
	}

	@Override
	protected void onDestroy() {
		// Clears the shared SearchManager state before the activity goes away.
		SearchManager.getInstance().clear();
		super.onDestroy();
	}
}
