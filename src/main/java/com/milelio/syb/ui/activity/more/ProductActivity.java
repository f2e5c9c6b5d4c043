/*
 * Shows the signed-in user's purchased books in two tabbed lists inside a parent HomeActivity: the
 * left list holds the displayable purchases and the right list only those not yet on the
 * bookshelf, which the shared download-all button works from. A load begins in executeProduct,
 * which reads locally stored purchases on a worker thread and posts them to initProductHandler;
 * handler then pages through server results until the reported total is reached, merging each page
 * through filterData and refreshView. The ids list and the hasStart flag are shared across these
 * steps to skip duplicate books and to block overlapping loads. Tapping a row swaps the lists for
 * the inherited detail view and fires detail, hit, status and related-book requests. Long-pressing
 * offers hiding a book, and hideHandler later stores the hidden state.
 */
package com.milelio.syb.ui.activity.more;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.milelio.syb.R;
import com.milelio.syb.logic.FusionCode;
import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.logic.SavePower;
import com.milelio.syb.logic.bookshelf.BookShelfManager;
import com.milelio.syb.logic.bookstore.AdvManager;
import com.milelio.syb.logic.bookstore.BookInfoManager;
import com.milelio.syb.logic.bookstore.BuyRecordManager;
import com.milelio.syb.logic.bookstore.GetBuyManager;
import com.milelio.syb.logic.bookstore.LoginManager;
import com.milelio.syb.logic.bookstore.RelativeBookManager;
import com.milelio.syb.logic.bookstore.SystemInitManager;
import com.milelio.syb.logic.model.product.HidedBookItem;
import com.milelio.syb.logic.model.store.BuyedListItem;
import com.milelio.syb.service.ProductListener;
import com.milelio.syb.service.requestImp.book.DoHitRequest;
import com.milelio.syb.ui.activity.HomeActivity;
import com.milelio.syb.ui.activity.account.RegistActivity;
import com.milelio.syb.ui.activity.store.BaseActivity;
import com.milelio.syb.ui.adapter.BuyedItemAdapter;
import com.milelio.syb.util.DES;
import com.milelio.syb.util.DialogUtil;
import com.milelio.syb.util.MyEncode;
import com.milelio.syb.util.ToastUtil;
import com.milelio.syb.util.Util;
import com.milelio.syb.util.json.JSONArray;
import com.milelio.syb.util.json.JSONException;
import com.milelio.syb.util.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Passes itself to DialogUtil.deleteProductListDialog from the long-press handlers; as a
 * ProductListener it receives onSingleDel and onAllDel, and onAllDel does nothing here.
 */
public class ProductActivity extends BaseActivity implements
AdapterView.OnItemClickListener,ProductListener {
	RelativeLayout contentLayout = null;

	View leftTag;
	View rightTag;
	ListView leftList;
	ListView rightList;
	TextView left_tv;
	TextView right_tv;
	ImageView left_img;
	ImageView right_img;
	BuyedItemAdapter left_adapter;
	BuyedItemAdapter right_adapter;
	/**
	 * Displayable purchases loaded in this load; refreshView inserts each later batch ahead of
	 * earlier ones, and searches filter copies without changing this list.
	 */
	ArrayList<BuyedListItem> left_data = new ArrayList<BuyedListItem>();
	/**
	 * Purchases whose book_id matches nothing in BookShelfManager's myBookId; backs the right tab,
	 * is handed to resetResult by the download-all button and is returned by getData.
	 */
	ArrayList<BuyedListItem> right_data = new ArrayList<BuyedListItem>();
	/**
	 * Items removed by onSingleDel, kept so hideHandler can find the matching one by book_id, set
	 * its display to "0" and store it.
	 */
	ArrayList<BuyedListItem> need_delete_data = new ArrayList<BuyedListItem>();
	public HomeActivity home;
	View bottom_left;
	View bottom_right;
	Button btn_all;
	TextView product_tip;
	Button first_button;
	Button sec_button;
	RelativeLayout content_lay;
	/**
	 * True while a load runs; set in executeProduct and cleared only by endRequest, so onResume
	 * cannot start a second load mid-way and onSingleDel does not show the empty view during one.
	 */
	boolean hasStart;
	/**
	 * book_id of every item already merged by refreshView; filterData uses it to drop books that
	 * arrive again in a server page after the local list.
	 */
	ArrayList<String> ids = new ArrayList<String>();
	/**
	 * Purchase count from GetBuyManager.getNum, read on the first page of each load
	 * (initProductHandler resets it to 0) and compared with page * PER_PAGE to decide whether to
	 * fetch more.
	 */
	private int total;
	private int page = 1;
	EditText search;
	ImageView searchBtn; // 搜索按钮
	private String key = "";
	private View gray;
	/**
	 * Selected tab; onResume uses it to choose which adapter becomes the inherited refresh
	 * adapter.
	 */
	private boolean isLeft;
	/**
	 * Only handed to DoHitRequest in onItemClick; it overrides no handleMessage, so any message
	 * sent to it is not acted on here.
	 */
	private Handler han = new Handler();
	/**
	 * Set when the activity is recreated from saved state; such an instance finishes at once and
	 * the lifecycle methods skip statistics reporting for it.
	 */
	private boolean isKilled;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product);
		// A recreated instance is closed instead of rebuilt, so initView and initData never run
		// for it and code guarded by isKilled must not touch the views.
		if (savedInstanceState != null) {
			isKilled = true;
			finish();
		} else {
			// The home field must be set before initView, which reads the parent again for the
			// download button.
			home = (HomeActivity) getParent();
			initView();
			initData();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if(isKilled){
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		if(!isKilled){
			StatService.onPause(this);
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
		if (isKilled) {
			
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		if(!isKilled){
			StatService.onResume(this);
			((HomeActivity) getParent()).setProductTitleVisible(true);
			// Nothing below runs while the inherited detail view is visible, so returning to an
			// open book detail leaves it as it is.
			if (detail.getVisibility() == View.INVISIBLE) {
				if (isLeft) {
					product_refreshAdapter = left_adapter;
				}else {
					product_refreshAdapter = right_adapter;
				}
				// Routes refreshHandler through the inherited loginToProductHandler field, so a
				// message sent to it reruns executeProduct and closes the login progress dialog.
				loginToProductHandler = refreshHandler;
				LogicFace.detailActivity = this;
				// Without a network only the no-network dialog appears; no ads or product load
				// start.
				if (!Util.isNetworkAvailable(LogicFace.currentActivity)) {
					DialogUtil.showNetWorkConfirm(R.string.tip_no_network);
				}else {
					initHolder();
					// Detail ad data is requested on each resume while the inherited
					// hasGetDetailAd flag is false.
					if (!hasGetDetailAd) {
						AdvManager.getInstance().getDetailAdData(detailAdHandler);
					}
					showOrHideAd(SystemInitManager.getInstance().getSwictNode().bookInfoAdSwitch);
					// The product list is not loaded while the parent's shelf view is visible.
					if (home.shelf.getVisibility() != View.VISIBLE) {
						executeProduct();// 开启我的书屋页面请求我的书屋数据
					}
				}
				
			}
		}

	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		 SavePower.getInstance().SaveActivity(outState, true);
	};
	
	/**
	 * Picks one of three screens: the not-logged-in prompt, the no-purchase prompt when
	 * LogicFace.hasNobook is set, or the lists with a fresh load. A fresh load clears the lists,
	 * ids and adapters and bumps product_req_id so handler ignores replies still tagged with the
	 * previous id; the worker thread then reads GetBuyManager's stored products and posts them,
	 * filtered, to initProductHandler, which starts network paging.
	 */
	private void executeProduct() {
		if (FusionCode.hasLogin) { //已登录显示内容
			if (LogicFace.getInstance().hasNobook) { // 书屋无书
				executeNoBuy();
			} else {
				bottom_right.setVisibility(View.VISIBLE);
				bottom_left.setVisibility(View.VISIBLE);
				content_lay.setVisibility(View.VISIBLE);
				gray.setVisibility(View.INVISIBLE);
				if (!hasStart) {
					hasStart = true;
					LogicFace.getInstance().product_req_id++;
					left_data.clear();
					right_data.clear();
					// ids must be empty before the thread starts, because filterData on the worker
					// reads it and would otherwise drop every book merged in the previous load.
					ids.clear();
					left_adapter.clear();
					left_adapter.notifyDataSetChanged();
					right_adapter.clear();
					right_adapter.notifyDataSetChanged();
					new Thread() {
						public void run() {
							List<BuyedListItem> data = GetBuyManager
									.getInstance().getAllProducts();
							// With stored products the sync stamp becomes GetBuyManager's current
							// stamp; an empty store resets it to "0" and posts null, so
							// initProductHandler skips refreshView and goes straight to paging.
							if (data.size() > 0) {
								GetBuyManager.getInstance().setSynStamp(
										GetBuyManager.getInstance().getStamp());
								initProductHandler.sendMessage(initProductHandler
										.obtainMessage(0,
												filterData(data)));
							} else {
								GetBuyManager.getInstance().setSynStamp("0");
								initProductHandler.sendMessage(initProductHandler
										.obtainMessage(0, null));
							}
						};
					}.start();
				}
			}
		} else {
			executeNoLogin();
		}
	}

	private void initView() {
		contentLayout = (RelativeLayout) findViewById(R.id.content_lay);
		detail = (RelativeLayout) findViewById(R.id.detail);//包括所有控件在内的详细界面
		scrollView = (ScrollView) findViewById(R.id.scroll);
		leftTag = findViewById(R.id.left_tag);
		rightTag = findViewById(R.id.right_tag);
		leftList = (ListView) findViewById(R.id.list_left);
		rightList = (ListView) findViewById(R.id.list_right);
		LayoutInflater inflator = (LayoutInflater) this
		   .getSystemService(Context.LAYOUT_INFLATER_SERVICE );
		// Each list gets its own product_bottom footer; onItemClick treats the last position as
		// this footer, and endRequest hides both once loading ends.
		bottom_left = inflator.inflate(R.layout.product_bottom, null);
		leftList.addFooterView(bottom_left);
		bottom_right = inflator.inflate(R.layout.product_bottom, null);
		rightList.addFooterView(bottom_right);
		leftList.setOnItemClickListener(this);
		rightList.setOnItemClickListener(this);
		leftList.setOnScrollListener(this);
		rightList.setOnScrollListener(this);
		// 搜索框
		search = (EditText) findViewById(R.id.edit_search);
		searchBtn = (ImageView) findViewById(R.id.searchbtn);
		left_tv = (TextView) findViewById(R.id.left_tv);
		right_tv = (TextView) findViewById(R.id.right_tv);
		left_img = (ImageView) findViewById(R.id.left_img);
		right_img = (ImageView) findViewById(R.id.right_img);
		// This local shadows the home field, which onCreate has already set before initView runs.
		HomeActivity home = (HomeActivity) getParent();
		// The download-all button belongs to the parent HomeActivity; this activity only changes
		// its visibility, enabled state and click listener.
		btn_all = home.getDownBtn();
		gray = findViewById(R.id.gray);
		content_lay = (RelativeLayout) findViewById(R.id.content_lay);
		product_tip = (TextView) findViewById(R.id.product_tip);
		first_button = (Button) findViewById(R.id.btn_first);
		sec_button = (Button) findViewById(R.id.btn_second);
		first_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// first_button only opens the login dialog; executeNoLogin shows it and
				// executeNoBuy hides it.
				showLoginDialog(LogicFace.currentActivity);
			}
		});
	}

	private void initData() {
		isLeft = true;
		left_adapter = new BuyedItemAdapter(this, leftList);
		// The left tab is the starting tab, so its adapter is the inherited refresh adapter until
		// a tab switch.
		product_refreshAdapter = left_adapter;
		right_adapter = new BuyedItemAdapter(true, this, rightList);
		search.setOnKeyListener(onKeySearch);
		searchBtn.setOnClickListener(searchListener);
		leftTag.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 确定左标签
				isLeft = true;
				changeTab(isLeft);
				product_refreshAdapter = left_adapter;
				leftList.setVisibility(View.VISIBLE);
				left_adapter.notifyDataSetChanged();
				rightList.setVisibility(View.INVISIBLE);

			}
		});
		
		rightTag.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isLeft = false;
				changeTab(isLeft);
				product_refreshAdapter = right_adapter;
				leftList.setVisibility(View.INVISIBLE);
				rightList.setVisibility(View.VISIBLE);
				right_adapter.notifyDataSetChanged();
				
			}
		});
		leftList.setAdapter(left_adapter);
		rightList.setAdapter(right_adapter);
		// Returning true consumes the long press, so the row is not also opened through
		// onItemClick.
		leftList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				BuyedListItem item = (BuyedListItem) left_adapter
						.getItem(position);
				DialogUtil.deleteProductListDialog(item.book_id, item.name,
						ProductActivity.this);
				return true;
			}
		});
		rightList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				BuyedListItem item = (BuyedListItem) right_adapter
						.getItem(position);
				DialogUtil.deleteProductListDialog(item.book_id, item.name,
						ProductActivity.this);
				return true;
			}
		});
		// hasClickDownload blocks repeat taps until resetSwitch clears it; right_data, the books
		// not on the shelf, goes to resetResult and any open download dialog is dismissed before
		// the choice dialog appears.
		btn_all.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) { // 下载全部
				if (!hasClickDownload) {
					hasClickDownload = true;
					resetResult(right_data);
					// 关闭已有的下载对话框
					if (downloadDialog != null) {
						downloadDialog.dismiss();
						downloadDialog = null;
					}
					showChoiceDialog();
				}
			}
		});
	}

	public ArrayList<BuyedListItem> getData() {
		return right_data;
	}
	public BuyedItemAdapter getLeftAdapter(){
		return left_adapter;
	}
	public BuyedItemAdapter getRightAdapter(){
		return right_adapter;
	}

	
	// 搜索监听
	View.OnKeyListener onKeySearch = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// 判断:回车键
			if (event.getAction() == KeyEvent.ACTION_UP
					&& keyCode == KeyEvent.KEYCODE_ENTER) {
				doSearch();
				return true;
			}
			return false;
		}
	};

	// 搜索事件
	View.OnClickListener searchListener = new View.OnClickListener() {
		public void onClick(View v) {
			doSearch();
		}
	};
	
	/**
	 * Filters whichever list is visible against its full data and replaces only that adapter's
	 * contents; left_data and right_data stay whole, so each search starts from every book. An
	 * empty box matches every item, since String.contains("") is true, which restores the full
	 * list.
	 */
	private  void doSearch(){
		// 获取输入的搜索条件
		key = search.getText().toString().trim();
		// 隐藏键盘
		Util.hidekeyboard();
		// 判断当前显示的列表
		if (leftList.getVisibility() == View.VISIBLE) {
			// 执行客户端的逐条查找
			if (left_data != null) {
				ArrayList<BuyedListItem> result = searchLeft(key);
				left_adapter.setList(result);
				left_adapter.notifyDataSetChanged();
				if (result.size() <= 0) {
					ToastUtil.showShotToast(R.string.tip_no_result_book);
				}
			}
		} else {
			// 执行客户端的逐条查找
			if (right_data != null) {
				ArrayList<BuyedListItem> result = searchRight(key);
				right_adapter.setList(result);
				right_adapter.notifyDataSetChanged();
				if (result.size() <= 0) {
					ToastUtil.showShotToast(R.string.tip_no_result_book);
				}
			}
		}
	}
	/**
	 * Case-sensitive substring match on name, author or category; for example key "Li" keeps a
	 * book by author "Li Bai" but not one by "li bai". searchRight applies the same rule to
	 * right_data.
	 */
	public ArrayList<BuyedListItem> searchLeft(String key) {
		ArrayList<BuyedListItem> result = new ArrayList<BuyedListItem>();
		int len = left_data.size();
		for (int i = 0; i < len; i++) {
			BuyedListItem temp = left_data.get(i);
			if (temp.name.contains(key) || temp.author.contains(key)
					|| temp.category.contains(key)) {
				result.add(temp);
			}
		}
		return result;
	}

	public ArrayList<BuyedListItem> searchRight(String key) {
		ArrayList<BuyedListItem> result = new ArrayList<BuyedListItem>();
		int len = right_data.size();
		for (int i = 0; i < len; i++) {
			BuyedListItem temp = right_data.get(i);
			if (temp.name.contains(key) || temp.author.contains(key)
					|| temp.category.contains(key)) {
				result.add(temp);
			}
		}
		return result;
	}

	/**
	 * The selected tab gets opaque red text and the focus image, the other opaque black text and
	 * the unfocus image.
	 */
	private void changeTab(boolean isLeft) {
		if (isLeft) {
			left_tv.setTextColor(0xffff0000);
			left_img.setBackgroundResource(R.drawable.product_focus);
			right_tv.setTextColor(0xff000000);
			right_img.setBackgroundResource(R.drawable.product_unfocus);
		} else {
			left_tv.setTextColor(0xff000000);
			left_img.setBackgroundResource(R.drawable.product_unfocus);
			right_tv.setTextColor(0xffff0000);
			right_img.setBackgroundResource(R.drawable.product_focus);
		}

	}

	/**
	 * Ignores taps while the inherited item_clicked flag is set and taps on the footer, which sits
	 * after the adapter rows; for example with 5 books getCount() is 6 and position 5 is skipped.
	 * Otherwise it fills the inherited detail holder from the row, starts detail, hit,
	 * subscription and related-book requests for its book_id, advances lay_index and swaps the
	 * list layout for the detail view, hiding download-all and the top settings bar.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 防止重复点击，并忽略底部加载项
		if (!item_clicked) {
			if (position < parent.getCount() - 1) {
				// 隐藏下载全部按钮
				btn_all.setVisibility(View.INVISIBLE);
				// 隐藏顶部设置布局
				home.setSettingProductVisible(false);
				item_clicked = true;
				lay_index++;
				BuyedListItem tempItem = null;
				// Both lists share this listener, so the list's id tells which adapter the
				// position belongs to.
				switch (parent.getId()) {
				case R.id.list_left:
					tempItem = (BuyedListItem) left_adapter.getItem(position);
					break;
				case R.id.list_right:
					tempItem = (BuyedListItem) right_adapter.getItem(position);
					break;
				}
				initHolderData(tempItem);
				// 请求书的详细信息
				BookInfoManager.getInstance().getDetail(tempItem.book_id);
				// 请求点击量
				DoHitRequest req = new DoHitRequest();
				req.setHandler(han);
				req.getJSONResponse(tempItem.book_id);
				// 请求订阅状态
				BuyRecordManager.getInstance().getStatus(tempItem.book_id);
				// 请求相关书接口
				RelativeBookManager.getInstance().getInfo(tempItem.book_id);
				contentLayout.setVisibility(View.INVISIBLE);
				detail.setVisibility(View.VISIBLE);
			}
		}
	}

	public View getContent() {
		return contentLayout;
	}

	/**
	 * currentActivity is reset to this activity first; result code 9000 is then passed up with
	 * setResult and this activity finishes, and every other result is ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogicFace.currentActivity = this;
		switch (resultCode) {
		case 9000:
			setResult(9000);
			finish();
			break;

		default:
			break;
		}
	}

	// 未登录状态下的显示
	private void executeNoLogin() {
		// The gray overlay covers the lists; sec_button's listener is replaced on each call, here
		// to open RegistActivity and in executeNoBuy to switch tabs.
		content_lay.setVisibility(View.INVISIBLE);
		gray.setVisibility(View.VISIBLE);
		btn_all.setVisibility(View.INVISIBLE);
		product_tip.setText(R.string.product_nologin_tip);
		sec_button.setText(R.string.product_regist);
		first_button.setVisibility(View.VISIBLE);
		sec_button.setVisibility(View.VISIBLE);
		sec_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent it = new Intent();
				it.setClass(ProductActivity.this, RegistActivity.class);
				startActivity(it);
			}
		});
	}

	// 处理没有购买书籍的号码
	public void executeNoBuy() {
		content_lay.setVisibility(View.INVISIBLE);
		gray.setVisibility(View.VISIBLE);
		btn_all.setVisibility(View.INVISIBLE);
		product_tip.setText(R.string.product_nobook_tip);
		sec_button.setText(R.string.product_look_tip);
		first_button.setVisibility(View.INVISIBLE);
		sec_button.setVisibility(View.VISIBLE);
		// 注册监听器
		sec_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Switches the shared FusionCode.tabHost to the tab tagged "tab1".
				FusionCode.tabHost.setCurrentTabByTag("tab1");
			}
		});
	}

	// 请求完成时的操作
	private void endRequest() {
		// Ends a load: resets page for the next one, shows download-all only when right_data has
		// books and re-enables it after initProductHandler disabled it, clears hasStart so
		// executeProduct may start again, and hides both footers.
		page = 1;
		if (right_data.size() == 0) {
			btn_all.setVisibility(View.INVISIBLE);
		} else {
			btn_all.setVisibility(View.VISIBLE);
		}
		btn_all.setEnabled(true);
		hasStart = false;
		bottom_right.setVisibility(View.INVISIBLE);
		bottom_left.setVisibility(View.INVISIBLE);
	}

	// 将书籍添加到列表，书架上没有的书同时加入待下载列表
	private void refreshView(List<BuyedListItem> tempList) {
		// A book goes to right_data only when its book_id matches none of myBookId, and j restarts
		// at 0 for each book so every shelf entry is checked. For example batch {A, B} with shelf
		// {B} adds A and B to the left list and only A to the right; with an empty shelf every
		// book goes right.
		left_data.addAll(0,tempList);
		for (BuyedListItem item : tempList) {
			ids.add(item.book_id);
		}
		List<String> list = BookShelfManager.getInstance().myBookId;
		int all_size = tempList.size();
		int j = 0;
		int has_size = list.size();
		for (int i = 0; i < all_size; i++) {
			boolean needDown = true;
			BuyedListItem temp = tempList.get(i);
			if (has_size > 0) {
				for (; j < has_size; j++) {
					String temp_id = list.get(j);
					if (temp.book_id.equals(temp_id)) {
						needDown = false;
						break;
					}
				}
				if (needDown) {
					right_data.add(temp);
				}
				j = 0;
			} else {
				right_data.add(temp);
			}
			
		}
		left_adapter.setList(left_data);
		left_adapter.setIds();
		left_adapter.notifyDataSetChanged();
		right_adapter.setList(right_data);
		right_adapter.notifyDataSetChanged();
	}
	
	/**
	 * Keeps items whose display equals "1" and whose book_id is not yet in ids; hideHandler sets
	 * display to "0" on hidden items, which this check rejects. It runs on the worker thread in
	 * executeProduct and on the main thread in handler.
	 */
	public List<BuyedListItem> filterData(List<BuyedListItem> data ){
		List<BuyedListItem> result = new ArrayList<BuyedListItem>();
		for (BuyedListItem item : data) {
			if (item.display.equals("1") && !ids.contains(item.book_id)) {
				result.add(item);
			}
		}
		return result;
	}
	
	/**
	 * Linear search of left_data by book_id; returns the first match, or null when none matches.
	 */
	private BuyedListItem getDelItem(String id){
		BuyedListItem item;
		Iterator<BuyedListItem> iterator = left_data.iterator();
		while (iterator.hasNext()) {
			item = iterator.next();
			if (item.book_id.equals(id)) {
				return item;
			}
		}
		return null;
	}
	
	/**
	 * Same search over need_delete_data, used by hideHandler to find the item a hide reply refers
	 * to.
	 */
	private BuyedListItem getCacheDelItem(String id){
		BuyedListItem item;
		Iterator<BuyedListItem> iterator = need_delete_data.iterator();
		while (iterator.hasNext()) {
			item = iterator.next();
			if (item.book_id.equals(id)) {
				return item;
			}
		}
		return null;
	}
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			int status = msg.what;
			Object obj = msg.obj;
			int id = msg.arg1;
			// Messages whose arg1 differs from the current product_req_id are dropped, so a page
			// tagged for a load that executeProduct has since replaced is not merged.
			if (id == LogicFace.getInstance().product_req_id) {
				switch (status) {
				case 300:
					// 解析数据
					ArrayList<BuyedListItem> tempList = GetBuyManager.getInstance().parseList(obj,true);
					// 将数据保存到数据库
					GetBuyManager.getInstance().updateDb(tempList,ids);
					if (tempList != null) {
						// total is 0 only on the first page of a load; a server count of 0 with
						// nothing loaded locally means no purchases, so the no-purchase view is
						// shown.
						if (total == 0) {
							total = GetBuyManager.getInstance().getNum();
							if (total == 0 && left_data.size() == 0) { // 此种情况认为是没有购买任何书籍
								btn_all.setVisibility(View.INVISIBLE);
								executeNoBuy();
							}
						}
						refreshView(filterData(tempList));
						// Paging example: if PER_PAGE is 20 and total 45, page 1 gives 20 < 45 and
						// fetches page 2, 40 < 45 fetches page 3, and 60 >= 45 ends the load.
						if (page * GetBuyManager.PER_PAGE < total) {
							// 需要再请求数据
							page += 1;
							GetBuyManager.getInstance().getPerData(page,
									handler);
						} else {
							endRequest();
						}
					}
					break;

				case 500:
				case 520:
					// error_count is not reset by a successful page: the first three failures
					// re-request the same page without notice, and the fourth resets the count and
					// ends the load with whatever has arrived.
					error_count++;
					if (error_count <= 3) { //三次以内暗中请求继续
						GetBuyManager.getInstance().getPerData(page,
								handler);
					}else { //三次以上失败
						error_count = 0;
						if (right_data.size() > 0) {
							endRequest();
						}else {
							endRequest();
							btn_all.setVisibility(View.INVISIBLE);
						}
					}
					break;
				}
			}

		}
	};
	/**
	 * Lets other code show or hide the shared download-all button.
	 */
	public void setDownBtnVisiable(boolean isVisiable){
		if (isVisiable) {
			btn_all.setVisibility(View.VISIBLE);
		}else {
			btn_all.setVisibility(View.INVISIBLE);
		}
	}
	int error_count;
	@Override
	public void onSingleDel(String id) {
		// The removed item is cached from left_data so hideHandler can find it by book_id once the
		// server answers.
		need_delete_data.add(getDelItem(id));
		left_adapter.delItem(id);
		right_adapter.delItem(id);
		left_adapter.notifyDataSetChanged();
		right_adapter.notifyDataSetChanged();
		// The hide request carries one HidedBookItem pairing FusionCode.use_id with this book_id.
		List<HidedBookItem> items = new ArrayList<HidedBookItem>();
		HidedBookItem hbi = new HidedBookItem();
		hbi.user_id = FusionCode.use_id;
		hbi.book_id = id;
		items.add(hbi);
		GetBuyManager.getInstance().hideBook(items,hideHandler);
		// 判断左侧列表是否为0,数据显示
		if (!hasStart && left_adapter.getCount() == 0) {
			LogicFace.getInstance().hasNobook = true;
			executeNoBuy();
		}
	}

	@Override
	public void onAllDel() {
		
	}
	
	private Handler hideHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			int status = msg.what;
			Object obj = msg.obj;
			switch (status) {
			case 300:
				// For status 300 the reply's data field is decrypted with DES, passed through
				// Util.getServiceInternal and parsed as a JSON array whose first object names the
				// hidden book_id. The cached item for that id gets display "0" and is saved
				// through updateProduct; parse or decrypt errors are only printed.
				JSONObject json = (JSONObject) obj;
				if (json.has("result")) {
					try {
						if (json.has("data")) {
							String data = json.getString("data");
							data = Util
									.getServiceInternal(DES.decryptDES(data, MyEncode.a1()));
							JSONArray array = new JSONArray(data);
							JSONObject result = (JSONObject) array.get(0);
							String temp_id = result.getString("book_id");
							BuyedListItem item = getCacheDelItem(temp_id);
							if (item != null) {
								item.display = "0";
								Vector<BuyedListItem> items = new Vector<BuyedListItem>();
								items.add(item);
								GetBuyManager.getInstance().updateProduct(items);
							}
							
						}
					}catch (JSONException e) {
						e.printStackTrace();
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			}
		}
	};
	
	/**
	 * Any message reruns executeProduct and closes the login progress dialog, whatever the message
	 * holds.
	 */
	private Handler refreshHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			executeProduct();
			LoginManager.getInstance().closeProgressDialog();
		}
	};
	
	/**
	 * Runs on the main thread with the worker's filtered local list, or null when nothing was
	 * stored; it shows that list, then disables download-all and starts network paging from page 1
	 * with total reset so handler reads the count again.
	 */
	private Handler initProductHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			List<BuyedListItem> temp = (List<BuyedListItem>) msg.obj;
			if (temp != null) {
				refreshView(temp); //首次更新数据
			}
			btn_all.setVisibility(View.INVISIBLE);
			btn_all.setEnabled(false);
			page = 1;
			total = 0;
			GetBuyManager.getInstance().getPerData(page,
					handler);
		};
	};
	
	/**
	 * Clears the download-all guard set in the btn_all listener so the button can act again.
	 */
	public void resetSwitch() {
		hasClickDownload = false;
	}
	private boolean hasClickDownload;
}
