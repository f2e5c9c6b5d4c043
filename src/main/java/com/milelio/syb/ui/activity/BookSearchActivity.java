/*
 * Runs an in-book keyword search and shows the hits in a paged list, opening BookActivity at the
 * chosen hit. Searches start from the "keywords" intent extra, the search button or the Enter key,
 * and all of them hand the work to the BookSearchLogic singleton. Results come back one at a time
 * through refreshHandler (523 per item, 524 when done), and finishHandler closes the screen on
 * request. A footer row with a progress bar and a result count is attached only while a page is
 * loading or once the search ends. Scrolling to the last row of a full page asks BookSearchLogic
 * for the next 20.
 */
package com.milelio.syb.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milelio.syb.R;
import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.logic.SavePower;
import com.milelio.syb.logic.book.BookSearchLogic;
import com.milelio.syb.logic.model.SearchResultItem;
import com.milelio.syb.ui.adapter.BookSearchAdapter;
import com.milelio.syb.util.ToastUtil;
import com.milelio.syb.util.Util;

public class BookSearchActivity extends Activity implements AdapterView.OnItemClickListener,View.OnClickListener,AbsListView.OnScrollListener{
	private ListView listView_search;							//书籍搜索结果列表
	private EditText editText_search;							//搜索框
	private Button button_search;								//搜索按钮
	private BookSearchAdapter bookSearchAdapter;			    //搜索适配器
	/**
	 * Number of rows the list should hold once the current page is loaded: 20 after a new search,
	 * plus 20 per page added by getMoreData; onScrollStateChanged compares lastItem against it.
	 */
	private int items_perpage;
	private final int ITEM_PERPAGE = 20;
	/**
	 * One past the index of the last visible row, updated by onScroll.
	 */
	private int lastItem = 0;
	private int currentPage =0;
	/**
	 * Keyword of the running or last search; it stops a repeated intent from restarting the same
	 * search and is passed to doParse when paging.
	 */
	private String lastKeyWords = "";
	/**
	 * While true the search button reads as cancel, and a click stops the search instead of
	 * starting one.
	 */
	private boolean isSearching = false;
	/**
	 * Set when Back leaves for BookActivity, so onPause keeps the in-book brightness.
	 */
	private boolean isBack = false;
	private TextView textView_nodata;
	
	private ImageView imageView_divide;
	private ProgressBar progressBar;
	private TextView textView_showNum;
	protected RelativeLayout footerLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_search_list);
		// A recreated instance is not restored; it closes straight away.
		if (savedInstanceState != null  ) {
			finish();
		} else {
			initView();
			initFooterView();
			// Both handlers are registered before getBundleData, because that call may start a
			// search whose results arrive through them.
			BookSearchLogic.getInstance().registeRefreshHandler(refreshHandler);
			BookSearchLogic.getInstance().registeFinishHandler(finishHandler);
			getBundleData(getIntent());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogicFace.currentActivity = this;
		isBack = false;
		Util.setBrightnessInBookpage();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Brightness goes back to the outside-book level unless Back is opening BookActivity.
		if (!isBack) {
			Util.setBrightnessOutOfBookpage();
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	private void getBundleData(Intent intent) {
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			String keyWords = bundle.getString("keywords");
			// A null keyword, or the keyword already searched, is ignored, so re-delivering the
			// same intent does not restart the search.
			if (keyWords !=null && !keyWords.equals(lastKeyWords)) {
				// A search that is still running is cancelled and its footer removed before the
				// new one starts.
				if (isSearching) {
					BookSearchLogic.getInstance().breakSearch();
					isSearching = false;
					button_search.setText(R.string.menu_search);
					removeFooterView();
				}
				editText_search.setText(keyWords);
				doSearch(keyWords);
			}
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// This instance is reused for a new intent, so it becomes the current activity again and
		// its keyword is read.
		LogicFace.currentActivity = this;
		getBundleData(intent);
	}
	
	/**
	 * 初始化view  
	 */
	private void initView(){
		listView_search = (ListView) findViewById(R.id.list_searchresult);
		listView_search.setOnItemClickListener(this);
		listView_search.setOnScrollListener(this);
		editText_search = (EditText) findViewById(R.id.editText_search);
		button_search = (Button) findViewById(R.id.button_search);
		button_search.setOnClickListener(this);
		
		textView_nodata = (TextView) findViewById(R.id.textView_nodata);
		editText_search.setOnKeyListener(onKeySearch);
		editText_search.requestFocus();
	}
	/**
	 * 初始化footerView
	 */
	private void initFooterView() {
		footerLayout = (RelativeLayout) View.inflate(
				BookSearchActivity.this, R.layout.footer_layout, null);
		// The footer is added before setAdapter and removed right after, so the list wraps its
		// adapter and addFooterView/removeFooterView work later on older platform versions.
		listView_search.addFooterView(footerLayout,null,false);
		bookSearchAdapter = new BookSearchAdapter(BookSearchActivity.this); 
		listView_search.setAdapter(bookSearchAdapter); 
		listView_search.removeFooterView(footerLayout);

		progressBar = (ProgressBar) footerLayout.findViewById(R.id.progressBar_waiting);
		textView_showNum = (TextView) footerLayout.findViewById(R.id.textview_showNum);
		imageView_divide = (ImageView) footerLayout.findViewById(R.id.imageview_divide);
		imageView_divide.setVisibility(View.GONE);
	}
	/*
	 * 添加footerview
	 */
	private void addFooterView(){
		// The count check keeps the same footer from being added twice.
		if (listView_search.getFooterViewsCount()<=0) {
			listView_search.addFooterView(footerLayout,null,false);
		}
	}
	/*
	 * 删除footerview
	 */
	private void removeFooterView(){
		if (listView_search.getFooterViewsCount()>0) {
			listView_search.removeFooterView(footerLayout);
		}
	}
	
	/**
	 * 页面跳转
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// Positions at or past the data size belong to the footer and are ignored.
		if (pos < bookSearchAdapter.data.size()) {
			SearchResultItem tempSearchResultItem = bookSearchAdapter.data.get(pos);
			BookSearchLogic.getInstance().jumpSearchPoint(tempSearchResultItem);
			Intent intent = new Intent(this,BookActivity.class);			
			startActivity(intent);
		}	
	}
	
	/**
	 * 下一页数据
	 */
	private void getMoreData(){
		// Loads more only when the previous page filled up: on page 0, BookSearchLogic must
		// already hold at least 20 results, on page 1 at least 40, and so on.
		if (BookSearchLogic.getInstance().searchResultItems.size() >= (currentPage + 1) * ITEM_PERPAGE) {
			addFooterView();
			BookSearchLogic.getInstance().doParse(lastKeyWords);
			items_perpage = items_perpage + ITEM_PERPAGE;
			currentPage = currentPage + 1;
		}
		bookSearchAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 搜索按钮
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.button_search) {
			if (!isSearching) {
				String keyWords = editText_search.getText().toString();
				doSearch(keyWords);
			} else {
				BookSearchLogic.getInstance().breakSearch();
				isSearching = false;
				button_search.setText(R.string.menu_search);
				removeFooterView();
			}
		}
	}
	
	
	/**
	 * 执行搜索
	 */
	public void doSearch(String keyWords) {
		// An empty keyword starts nothing and shows a toast instead.
		if (!"".equals(keyWords)) {
			Util.hidekeyboard();
			isSearching = true;
			items_perpage = 20;
			currentPage = 0;
			lastItem = 0;
			bookSearchAdapter.data.clear();
			
			button_search.setText(R.string.account_cancle);
			textView_nodata.setVisibility(View.GONE);
			bookSearchAdapter.setKeyWords(keyWords);
			BookSearchLogic.getInstance().doSearch(keyWords);
			lastKeyWords = keyWords;
			
            removeFooterView();
			// A new footer is inflated so the progress bar and count text start in their layout
			// defaults, since a finished search (524) hid the old progress bar and showed the
			// count.
			footerLayout = (RelativeLayout) View.inflate(
					BookSearchActivity.this, R.layout.footer_layout, null);
			progressBar = (ProgressBar) footerLayout.findViewById(R.id.progressBar_waiting);
			textView_showNum = (TextView) footerLayout.findViewById(R.id.textview_showNum);
			imageView_divide = (ImageView) footerLayout.findViewById(R.id.imageview_divide);
			imageView_divide.setVisibility(View.GONE);
			addFooterView();
			bookSearchAdapter.notifyDataSetChanged();
		} else {
			ToastUtil.showShotToast(R.string.search_empty_tip);
		}
	}
	
	
	/**
	 * 搜索完毕后table页面更新处理
	 */
	private Handler refreshHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// 523 delivers one result item in msg.obj.
			if (msg.what == 523){
				imageView_divide.setVisibility(View.VISIBLE);
				bookSearchAdapter.addData((SearchResultItem)msg.obj);
				bookSearchAdapter.notifyDataSetChanged();
				// When the list reaches a multiple of 20 (20, 40, ...), the page is full and the
				// footer is removed, so the last row of the page can be reached and trigger
				// getMoreData.
				if (bookSearchAdapter.data.size() % 20 == 0) {
					removeFooterView(); 
				} 
			} else if (msg.what == 524) {
				if (bookSearchAdapter.data.size() <= 0) {
					imageView_divide.setVisibility(View.GONE);
					progressBar.setVisibility(View.GONE);
					textView_nodata.setVisibility(View.VISIBLE);
					
				} else {
					imageView_divide.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.GONE);
					textView_showNum.setVisibility(View.VISIBLE);
					textView_showNum.setText(getString(R.string.reading_search_shownum)
                            .replace("###",bookSearchAdapter.data.size()+""));
				}
				isSearching = false;
				button_search.setText(R.string.menu_search);
			}
		}
	};
	/**
	 * 关闭搜索页面
	 */
	private Handler finishHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
		    finish();
		}
	};
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		lastItem = firstVisibleItem + visibleItemCount; 
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The next page loads only when scrolling stops with exactly items_perpage rows shown
		// through the bottom; after a first page of 20, that is when lastItem is 20.
		if (lastItem == items_perpage && 
				scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            getMoreData();
            }
	}
	View.OnKeyListener onKeySearch = new View.OnKeyListener(){
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Only Enter on key-up is handled and consumed, even while a search runs; every other
			// key event returns false so the EditText still gets it.
			if (event.getAction() == KeyEvent.ACTION_UP && keyCode==KeyEvent.KEYCODE_ENTER) {
				if (!isSearching) {
					String keyWords = editText_search.getText().toString();
					if (!"".equals(keyWords)) {
						Util.hidekeyboard();
						isSearching = true;
						items_perpage = 20;
						currentPage = 0;
						lastItem = 0;
						bookSearchAdapter.data.clear();
						bookSearchAdapter.notifyDataSetChanged();
						
						button_search.setText(R.string.account_cancle);
						textView_nodata.setVisibility(View.GONE);
						bookSearchAdapter.setKeyWords(keyWords);
						BookSearchLogic.getInstance().doSearch(keyWords);
						lastKeyWords = keyWords;
						// Unlike doSearch, the existing footer is reused, so its views are reset
						// by hand to show the progress bar and hide the divider and count.
						imageView_divide.setVisibility(View.GONE);
						progressBar.setVisibility(View.VISIBLE);
						textView_showNum.setVisibility(View.GONE);
						addFooterView();
					}
				} 
			} else {
				return false;
			}
		return true;
		}
	};
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens BookActivity and consumes the event instead of the default Back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			isBack = true;
			Intent intent = new Intent(this,BookActivity.class);			
			startActivity(intent);
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Any search still running is stopped when the screen is destroyed.
		BookSearchLogic.getInstance().breakSearch();
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The bundle is also passed to SavePower; onCreate closes any instance that is recreated
		// from it.
		SavePower.getInstance().SaveActivity(outState, true);
	}
}
