/*
 * Lists books by page, ten rows at a time, from a BillboardManager's getMoneyData inside a
 * BillboardActivity parent tab. The first resume that has a network connection creates the manager
 * and adapter and requests page 1. The handler then adds each parsed page to the adapter, or rolls
 * page back when a request fails. A failed first page is requested again on the next onResume.
 * Selecting a row starts four requests for that book and shows the parent's detail view in place
 * of its content.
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

public class PaiHangMoneyActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	private TextView info;
	private BillboardManager money;
	private IpListView list;
	private BookItemAdapter adapter;
	/**
	 * Filled from money.getNum() only while still 0, so an empty ranking re-reads it on each
	 * response.
	 */
	private int total;
	/**
	 * Page last asked for, counted from 1. It becomes 0 when page 1 fails.
	 */
	private int page = 1;
	private boolean isFirstRequestFailed;
	private boolean isSended;
	/**
	 * Handler that DoHitRequest reports to from onItemClick; it adds no message handling of its
	 * own.
	 */
	private Handler han = new Handler();

	/**
	 * Result codes from the manager: 300 means a response arrived to parse, and 500, 520 and 529
	 * mean the request failed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			Object object = msg.obj;
			switch (what) {
			case 300:
				ArrayList<BookListItem> arrayList = money.parseList(object);
				if (arrayList != null) {
					if (total == 0) {
						total = money.getNum();
						if (total == 0) {
							info.setVisibility(View.INVISIBLE);
							ToastUtil.showShotToast(R.string.result_null);
						}
					}
					// The first page fills an empty adapter; each later page is added after the
					// existing rows.
					if (adapter.getCount() == 0) {
						adapter.setList(arrayList);
					} else {
						adapter.add(arrayList);
					}
					list.resetState();
					adapter.notifyDataSetChanged();
					// Ten rows per page. With a total of 40, page 4 gives 40 >= 40, so no further
					// pages are loaded.
					if (page * 10 >= total) {
						isEnd = true;
					}
				} else {
					// A failed later page is decremented so it is requested again. A failed page 1
					// becomes 0, with a flag that onResume acts on.
					if (page > 1) {
						page--;
					} else if (page == 1) {
						isFirstRequestFailed = true;
						page = 0;
					}
					list.resetState();
				}
				// page equals 1 only when page 1 succeeded or page 2 fell back, and in both cases
				// no first-page retry is pending.
				if (page == 1) {
					isFirstRequestFailed = false;
				}
				money.closeProgressDialog();
				break;
			case 500:
            case 520:
				if (page > 1) {
					page--;
				} else if (page == 1) {
					isFirstRequestFailed = true;
					page = 0;
				}
				list.resetState();
				money.closeProgressDialog();
				// The timeout toast shows only if this tab was the last one to set itself in
				// onResume.
				if (LogicFace.activityForToastShow instanceof PaiHangMoneyActivity) {
					ToastUtil.showShotToast(R.string.connect_timeout);
				}
				break;
			// Rolls the page back like the other failures, without closing the progress dialog or
			// showing a toast.
			case 529:
				if (page > 1) {
					page--;
				} else if (page == 1) {
					isFirstRequestFailed = true;
					page = 0;
				}
				list.resetState();
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.paihang_content);
		initView();
	}

	private void initView() {
		list = (IpListView) findViewById(R.id.list_paihang);
		// Casts getParent() to BillboardActivity to reuse its detail layout and scroll view.
		detail = (RelativeLayout) ((BillboardActivity) getParent()).getDetail();
		scrollView = (ScrollView) ((BillboardActivity) getParent()).getScroll();
		View bottom = list.getBottomView();
		list.addFooterView(bottom, null, false);
		account = (Button) bottom.findViewById(R.id.account);
		account.setOnClickListener(accountListener);
		info = (TextView) findViewById(R.id.info);
		info.setVisibility(View.VISIBLE);
		list.setOnScrollListener(this);
	}

	/**
	 * Called from onResume, so money and adapter remain null until a resume with network access,
	 * which sendRequest and onDestroy guard against.
	 */
	private void initData() {
		money = new BillboardManager();
		money.registerHandler(handler);
		adapter = new BookItemAdapter(list);
		refreshAdapter = adapter;
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A set item_clicked blocks repeat taps from starting the same requests twice.
		if (item_clicked)
			return;
		((HomeActivity) getParent().getParent()).setSettingVisible(false);
		((HomeActivity) getParent().getParent()).setShelfVisible(false);
		item_clicked = true;
		lay_index++;
		BookListItem item = (BookListItem) adapter.getItem(position);
		initHolderData(item);
		String uid = item.book_id;
		BookInfoManager.getInstance().getDetail(uid);
		DoHitRequest req = new DoHitRequest();
		req.setHandler(han);
		req.getJSONResponse(uid);
		BuyRecordManager.getInstance().getStatus(uid);
		// The detail, hit, purchase-status and related-book requests all use the same book_id.
		RelativeBookManager.getInstance().getInfo(uid);
		((BillboardActivity) getParent()).getContent()
				.setVisibility(View.INVISIBLE);
		((BillboardActivity) getParent()).getDetail().setVisibility(
				View.VISIBLE);

	}

	/**
	 * Asks the manager for the current page, or does nothing when the network is down.
	 */
	public void sendRequest(boolean isFreeSort) {
		if (!Util.isNetworkAvailable(LogicFace.currentActivity))
			return;
		if (money != null) {
			money.getMoneyData(page);
		}
	}

	/**
	 * Only moves to the next page; a following sendRequest loads it, and the handler reverts page
	 * if that load fails.
	 */
	public void addPage(boolean isFreeSort) {
		page++;
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogicFace.detailActivity = null;
		// The handler's toast check compares against this reference.
		LogicFace.activityForToastShow = this;
		LogicFace.billbordActivity = ((BillboardActivity) getParent());
		initHolder();
		// When offline, shows a dialog and returns before any loading, leaving both the initial
		// load and the retry for a later resume.
		if (!Util.isNetworkAvailable(LogicFace.currentActivity)) {
			DialogUtil.showNetWorkConfirm(R.string.tip_no_network);
			return;
		}
		if (!hasGetDetailAd)
			AdvManager.getInstance().getDetailAdData(detailAdHandler);
		boolean adShow = SystemInitManager.getInstance().getSwictNode().bookInfoAdSwitch;
		showOrHideAd(adShow);
		// Guarantees setup and the initial request happen once per instance.
		if (!isSended) {
			initData();
			sendRequest(false);
			isSended = true;
		}
		// Requests page 1 again after the handler recorded a first-page failure.
		if (isFirstRequestFailed) {
			page = 1;
			sendRequest(false);
			isFirstRequestFailed = false;
		}
	}

	@Override
	protected void onDestroy() {
		// money is null when no resume reached initData.
		if (money != null) {
			money.clear();
		}
		super.onDestroy();
	}
}
