/*
 * Shows a paged list of books that a BillboardManager fetches, inside a BillboardActivity parent
 * tab, with ten rows per page. The first time onResume runs with a network connection, it builds
 * the manager and adapter and asks for page 1. Later pages come from addPage followed by
 * sendRequest, and the handler appends each parsed page to the adapter. When a page fails, the
 * handler steps page back so that page is asked for again, and a failed first page is retried on
 * the next onResume. Tapping a row fires detail, hit, purchase-status and related-book requests
 * for that book, then swaps the parent's content view for its detail view.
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

public class PaiHangLatestActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	private TextView info;
	private BillboardManager latest;
	private IpListView list;
	private BookItemAdapter adapter;
	/**
	 * Total item count reported by the manager. It is read only while it is still 0, so a zero
	 * total is read again on every response.
	 */
	private int total;
	/**
	 * One-based number of the page last requested. After a failed first page it is set to 0.
	 */
	private int page = 1;
	private boolean isFirstRequestFailed;
	private boolean isSended;
	/**
	 * Handler passed to DoHitRequest in onItemClick; it defines no message handling of its own.
	 */
	private Handler han = new Handler();

	/**
	 * Receives what the manager registered in initData posts. Code 300 carries a response to
	 * parse, while 500, 520 and 529 are failures that undo the page step.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			Object object = msg.obj;
			switch (what) {
			case 300:
				ArrayList<BookListItem> arrayList = latest.parseList(object);
				if (arrayList != null) {
					if (total == 0) {
						total = latest.getNum();
						if (total == 0) {
							info.setVisibility(View.INVISIBLE);
							ToastUtil.showShotToast(R.string.result_null);
						}
					}
					// An empty adapter takes the list as its whole content; otherwise the page is
					// appended after the rows already shown.
					if (adapter.getCount() == 0) {
						adapter.setList(arrayList);
					} else {
						adapter.add(arrayList);
					}
					list.resetState();
					adapter.notifyDataSetChanged();
					// Ten rows per page. With total 25, page 3 gives 30 >= 25 and the list is
					// marked as ended. A total of 0 ends it at once.
					if (page * 10 >= total) {
						isEnd = true;
					}
				} else {
					// The parse returned null. A later page steps back so the next load asks for
					// it again, while a failed first page drops to 0 and is flagged for a retry in
					// onResume.
					if (page > 1) {
						page--;
					} else if (page == 1) {
						isFirstRequestFailed = true;
						page = 0;
					}
					list.resetState();
				}
				// Page is 1 here only after page 1 loaded, or after page 2 failed and stepped
				// back, so the retry flag is cleared.
				if (page == 1) {
					isFirstRequestFailed = false;
				}
				latest.closeProgressDialog();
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
				latest.closeProgressDialog();
				// activityForToastShow is set in onResume, so the timeout toast appears only while
				// this tab is the one last resumed.
				if (LogicFace.activityForToastShow instanceof PaiHangLatestActivity) {
					ToastUtil.showShotToast(R.string.connect_timeout);
				}
				break;
			// Same rollback as the other failures, but the progress dialog is left open and no
			// toast is shown.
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
		// getParent() must be a BillboardActivity; its detail layout and scroll view are shared
		// with this tab.
		detail = (RelativeLayout) ((BillboardActivity) getParent()).getDetail();
		scrollView = (ScrollView) ((BillboardActivity) getParent()).getScroll();
		View bottom = list.getBottomView();
		// The footer is added here, before initData calls setAdapter.
		list.addFooterView(bottom, null, false);
		account = (Button) bottom.findViewById(R.id.account);
		account.setOnClickListener(accountListener);
		info = (TextView) findViewById(R.id.info);
		info.setVisibility(View.VISIBLE);
		list.setOnScrollListener(this);
	}

	/**
	 * Runs from onResume, not onCreate, so latest and adapter stay null until a resume with
	 * network access. That is why sendRequest and onDestroy check latest for null.
	 */
	private void initData() {
		latest = new BillboardManager();
		latest.registerHandler(handler);
		adapter = new BookItemAdapter(list);
		refreshAdapter = adapter;
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Taps are ignored while item_clicked is set, so one tap starts one set of requests.
		if (item_clicked)
			return;
		((HomeActivity) getParent().getParent()).setSettingVisible(false);
		((HomeActivity) getParent().getParent()).setShelfVisible(false);
		item_clicked = true;
		lay_index++;
		BookListItem item = (BookListItem) adapter.getItem(position);
		initHolderData(item);
		String uid = item.book_id;
		// Every request below is keyed by the tapped book's book_id.
		BookInfoManager.getInstance().getDetail(uid);
		DoHitRequest req = new DoHitRequest();
		req.setHandler(han);
		req.getJSONResponse(uid);
		BuyRecordManager.getInstance().getStatus(uid);
		RelativeBookManager.getInstance().getInfo(uid);
		((BillboardActivity) getParent()).getContent()
				.setVisibility(View.INVISIBLE);
		((BillboardActivity) getParent()).getDetail().setVisibility(
				View.VISIBLE);

	}

	/**
	 * Requests the current page. Without a network it does nothing, and page keeps its value.
	 */
	public void sendRequest(boolean isFreeSort) {
		if (!Util.isNetworkAvailable(LogicFace.currentActivity))
			return;
		if (latest != null) {
			latest.getLatestData(page);
		}
	}

	/**
	 * Only advances the page; the caller must follow with sendRequest, and the handler undoes the
	 * step if that page fails.
	 */
	public void addPage(boolean isFreeSort) {
		page++;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Points the shared LogicFace references at this tab, which the handler's toast check
		// relies on.
		LogicFace.detailActivity = null;
		LogicFace.activityForToastShow = this;
		LogicFace.billbordActivity = ((BillboardActivity) getParent());
		initHolder();
		// With no network, a dialog is shown and both the first load and the retry below wait for
		// a later resume.
		if (!Util.isNetworkAvailable(LogicFace.currentActivity)) {
			DialogUtil.showNetWorkConfirm(R.string.tip_no_network);
			return;
		}
		if (!hasGetDetailAd)
			AdvManager.getInstance().getDetailAdData(detailAdHandler);
		boolean adShow = SystemInitManager.getInstance().getSwictNode().bookInfoAdSwitch;
		showOrHideAd(adShow);
		// isSended makes setup and the first page request run once per instance.
		if (!isSended) {
			initData();
			sendRequest(false);
			isSended = true;
		}
		// Retries page 1 after the handler recorded a first-page failure.
		if (isFirstRequestFailed) {
			page = 1;
			sendRequest(false);
			isFirstRequestFailed = false;
		}
	}

	@Override
	protected void onDestroy() {
		// latest is null if no resume ever reached initData.
		if (latest != null) {
			latest.clear();
		}
		super.onDestroy();
	}
}
