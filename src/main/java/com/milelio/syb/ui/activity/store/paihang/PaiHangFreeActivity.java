/*
 * Shows the free ranking list as a child of a BillboardActivity, loading pages through its own
 * BillboardManager and opening a book's detail inside the parent's detail layout. The manager,
 * adapter and item listener are created on the first resume with a network, and the first page is
 * requested then; later pages come through sendRequest and addPage. The handler turns replies into
 * list rows, marks the end once ten items per page cover the reported total, and steps the page
 * back on failure. A failed first page sets page to 0 and sets a flag that makes the next resume
 * retry page 1.
 */
package com.milelio.syb.ui.activity.store.paihang;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.milelio.syb.R;
import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.logic.bookstore.AdvManager;
import com.milelio.syb.logic.bookstore.BillboardManager;
import com.milelio.syb.logic.bookstore.BookInfoManager;
import com.milelio.syb.logic.bookstore.BuyRecordManager;
import com.milelio.syb.logic.bookstore.RelativeBookManager;
import com.milelio.syb.logic.bookstore.SystemInitManager;
import com.milelio.syb.logic.model.store.BookListItem;
import com.milelio.syb.service.requestImp.book.DoHitRequest;
import com.milelio.syb.ui.activity.HomeActivity;
import com.milelio.syb.ui.activity.store.BaseActivity;
import com.milelio.syb.ui.activity.store.BillboardActivity;
import com.milelio.syb.ui.adapter.BookItemAdapter;
import com.milelio.syb.ui.myview.IpListView;
import com.milelio.syb.util.DialogUtil;
import com.milelio.syb.util.ToastUtil;
import com.milelio.syb.util.Util;

import java.util.ArrayList;

public class PaiHangFreeActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	private BillboardManager free;
	private int page = 1;
	private TextView info;
	private IpListView list;
	/**
	 * Set when page 1 fails; the next networked resume then restarts from page 1.
	 */
	private boolean isFirstRequestFailed;
	private BookItemAdapter adapter;
	private int total;
	/**
	 * Ensures initData and the first request run only once.
	 */
	private boolean isSended;
	/**
	 * Has no message handling of its own, so the hit request's reply is dropped.
	 */
	private Handler han = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.paihang_content);
		initView();
	}
	
	private void initView(){
		list = (IpListView) findViewById(R.id.list_paihang);
		
		// The detail and scroll views belong to the parent BillboardActivity, so this activity
		// must run inside one.
		detail = (RelativeLayout) ((BillboardActivity)getParent()).getDetail();
		scrollView = (ScrollView) ((BillboardActivity)getParent()).getScroll();
		
		View bottom = list.getBottomView();
		// Passing false makes the footer unselectable, so taps on it do not reach onItemClick.
		list.addFooterView(bottom, null, false);
        account = (Button) bottom.findViewById(R.id.account);
        account.setOnClickListener(accountListener);
        info = (TextView) findViewById(R.id.info);
		info.setVisibility(View.VISIBLE);
		// Scroll events go to this activity itself.
		list.setOnScrollListener(this);
	}
	
	private void initData(){
		free = new BillboardManager();
    	free.registerHandler(handler);
		adapter = new BookItemAdapter(list);
		// The same adapter is also stored in the base refreshAdapter field.
		refreshAdapter = adapter;
    	list.setAdapter(adapter);
    	list.setOnItemClickListener(this);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// While item_clicked is set, further taps are ignored.
		if(item_clicked){
			return;
		}
		((HomeActivity)getParent().getParent()).setSettingVisible(false);
		((HomeActivity)getParent().getParent()).setShelfVisible(false);
		item_clicked = true;
       	lay_index++;
		BookListItem item = (BookListItem)adapter.getItem(position);
		initHolderData(item);
		// Detail, hit count, purchase status and related books are each requested by book_id; only
		// the hit reply goes to han.
		BookInfoManager.getInstance().getDetail(item.book_id);
		DoHitRequest temp = new DoHitRequest();
		temp.setHandler(han);
		temp.getJSONResponse(item.book_id);
		BuyRecordManager.getInstance().getStatus(item.book_id);
		RelativeBookManager.getInstance().getInfo(item.book_id);//获取相关推荐
		
		((BillboardActivity)getParent()).getContent().setVisibility(View.INVISIBLE);
		((BillboardActivity)getParent()).getDetail().setVisibility(View.VISIBLE);
	}
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			int code = msg.what;
			Object obj = msg.obj;
			switch(code){
				case 300:
					ArrayList<BookListItem> list = free.parseList(obj);
					if(list != null){
						// total is read from the first successful reply only; a zero count hides
						// info and shows the empty-result toast.
						if(total == 0){
							total = free.getNum();
							if(total == 0){
								info.setVisibility(View.INVISIBLE);
								ToastUtil.showShotToast(R.string.result_null);
							}
						}
						if(adapter.getCount() == 0){
							adapter.setList(list);
						}else{
							adapter.add(list);
						}
						PaiHangFreeActivity.this.list.resetState();
						adapter.notifyDataSetChanged();
						// With total 35, page 3 gives 30 and loading goes on, while page 4 gives
						// 40 and sets isEnd.
						if(page*10 >= total){
							isEnd = true;
						}
					}else{
						// A failed later page undoes the page++ from addPage; a failed first page
						// sets page to 0 and the retry flag for onResume.
						if(page > 1){
							page--;
						}else if(page == 1){
							isFirstRequestFailed = true;
							page = 0;
						}
						PaiHangFreeActivity.this.list.resetState();
					}
					// A page 1 reply that gets this far clears the retry flag.
					if(page == 1){
						isFirstRequestFailed = false;
					}
					free.closeProgressDialog();
					break;
				case 520:
				case 500:
					if(page > 1){
						page--;
					}else if(page == 1){
						isFirstRequestFailed = true;
						page = 0;
					}
					PaiHangFreeActivity.this.list.resetState();
					free.closeProgressDialog();
					if(LogicFace.activityForToastShow instanceof PaiHangFreeActivity)
						ToastUtil.showShotToast(R.string.connect_timeout);
					break;
				// This code steps the page back like a failure, but closes no dialog and shows no
				// toast.
				case 529:
					if(page > 1){
						page--;
					}else if(page == 1){
						isFirstRequestFailed = true;
						page = 0;
					}
					PaiHangFreeActivity.this.list.resetState();
					break;
			}
		}
		
	};

	@Override
	public void sendRequest(boolean isFreeSort) {
		// free is null until initData runs, so requests made before the first networked resume are
		// skipped.
		if(Util.isNetworkAvailable(LogicFace.currentActivity)&&free != null)
			free.getFreeData(page);
	}

	@Override
	public void addPage(boolean isFreeSort) {
		page++;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		LogicFace.activityForToastShow = this;
		LogicFace.detailActivity = null;
		LogicFace.billbordActivity = (BillboardActivity)getParent();
		
		// initHolder runs on every resume, with or without a network.
		initHolder();
		if(Util.isNetworkAvailable(LogicFace.currentActivity)){
			// The detail ad is fetched on each networked resume until hasGetDetailAd is set.
			if(!hasGetDetailAd){
				AdvManager.getInstance().getDetailAdData(detailAdHandler);
			}
			showOrHideAd(SystemInitManager.getInstance().getSwictNode().bookInfoAdSwitch);
			if(!isSended){
				initData();
				sendRequest(false);
				isSended = true;
			}
			
			// Retries page 1 after a failed first load; without a network the retry waits for a
			// later resume.
			if(isFirstRequestFailed){
				page = 1;
				sendRequest(false);
				isFirstRequestFailed = false;
			}
		}else{
			DialogUtil.showNetWorkConfirm(R.string.tip_no_network);
		}
	}
	
	@Override
	protected void onDestroy() {
		// free is null if no resume ever had a network.
		if(free != null){
			free.clear();
		}
		super.onDestroy();
	}
}
