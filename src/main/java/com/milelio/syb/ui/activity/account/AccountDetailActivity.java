/*
 * Shows a paged list of account entries from AccountDetailManager, with a header view and a footer
 * holding a hidden button. Each onResume empties the adapter and requests page 1. The BaseActivity
 * hooks fetch later pages: addPage advances currentPage, and sendRequest asks for that page when
 * the network is up and no request is outstanding. isMsgSend keeps one request in flight; it is
 * set before each request and cleared by the handler on every reply. Replies arrive on the handler
 * as 300 for data, 500 or 520 for a timeout toast, and 529, which only rolls back the page.
 */
package com.milelio.syb.ui.activity.account;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.milelio.syb.R;
import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.logic.SavePower;
import com.milelio.syb.logic.bookstore.AccountDetailManager;
import com.milelio.syb.logic.model.store.AccountListItem;
import com.milelio.syb.ui.activity.store.BaseActivity;
import com.milelio.syb.ui.adapter.AccountItemAdapter;
import com.milelio.syb.ui.myview.IpListView;
import com.milelio.syb.util.ToastUtil;
import com.milelio.syb.util.Util;

import java.util.ArrayList;

public class AccountDetailActivity extends BaseActivity {
	LayoutInflater inflater;
	IpListView list;
	AccountItemAdapter adapter;
	private boolean isMsgSend;
	private int currentPage = 1;
	/**
	 * Read from the manager once, when still 0. Pages are taken as 20 rows, so with total 45 the
	 * list ends on page 3 (3 × 20 = 60 ≥ 45). It is not reset on resume.
	 */
	private int total = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_detail);
		if (savedInstanceState != null) {
			finish();
		} else {
			initView();
			AccountDetailManager.getInstance().registerHandler(handler);
		}
	}

	@Override
	public void addPage(boolean isFreeSort) {
		currentPage++;
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogicFace.activityForToastShow = this;
		LogicFace.currentActivity = this;
		Util.hidekeyboard(getParent());
		// Marked as sent before the request, so a scroll-triggered sendRequest can't start a
		// duplicate fetch of page 1.
		isMsgSend = true;
		currentPage = 1;
		// Old rows are cleared because the handler replaces the list only when the adapter is
		// empty. Otherwise page 1 would be appended to the old rows.
		if (adapter.getCount() > 0) {
			adapter.setList(new ArrayList<AccountListItem>());
			list.resetState();
			adapter.notifyDataSetChanged();
		}
		AccountDetailManager.getInstance().getList(currentPage);
	}

	private void initView() {
		list = (IpListView) findViewById(R.id.list_detail);
		inflater = getLayoutInflater();
		View head = inflater.inflate(R.layout.account_detail_head, null);
		list.addHeaderView(head);
		adapter = new AccountItemAdapter();
		list.setAdapter(adapter);
		View bottom = list.getBottomView();
		// account and accountListener come from BaseActivity. The button stays hidden here.
		account = (Button) bottom.findViewById(R.id.account);
		account.setVisibility(View.GONE);
		account.setOnClickListener(accountListener);
		list.addFooterView(bottom);
		list.setOnScrollListener(this);
	}

	@Override
	public void sendRequest(boolean isFreeSort) {
		super.sendRequest(isFreeSort);
		if (Util.isNetworkAvailable(this)) {
			Util.hidekeyboard();
			LogicFace.currentActivity = this;
			if (!isMsgSend) {
				isMsgSend = true;
				AccountDetailManager.getInstance().getList(currentPage);
				Log.i("------------------", "--------");
			}
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			Object object = msg.obj;
			switch (what) {
			case 300:
				AccountDetailManager.getInstance().closeProgressDialog();
				ArrayList<AccountListItem> data = AccountDetailManager.getInstance().doList(object);
				if (data != null) {
					if (total == 0) {
						total = AccountDetailManager.getInstance().getCounts();
						if (total == 0) {
							ToastUtil.showShotToast(R.string.result_null);
						}
					}
					// The first reply after a reset replaces the list, and later pages append to
					// it.
					if (adapter.getCount() == 0) {
						adapter.setList(data);
					} else {
						adapter.addList(data);
					}
					list.resetState();
					adapter.notifyDataSetChanged();
					if (currentPage * 20 >= total) {
						isEnd = true;
					}
				} else {
					// When no data comes back, the page number is rolled back so the next request
					// asks for the same page again.
					if (currentPage > 1) {
						currentPage--;
					}
					list.resetState();
				}
				if (currentPage == 1) {
					AccountDetailManager.getInstance().closeProgressDialog();
				}
				break;
			case 500:
			case 520:
				// On a failed first page, currentPage drops to 0, so the next addPage brings it
				// back to 1.
				if (currentPage > 1) {
					currentPage--;
				} else if (currentPage == 1) {
					currentPage = 0;
				}
				list.resetState();
				AccountDetailManager.getInstance().closeProgressDialog();
				// The toast appears only if this tab was the last to resume.
				if (LogicFace.activityForToastShow instanceof AccountDetailActivity) {
					ToastUtil.showShotToast(R.string.connect_timeout);
				}
				break;
			case 529:
				if (currentPage > 1) {
					currentPage--;
				} else if (currentPage == 1) {
					currentPage = 0;
				}
				list.resetState();
				break;
			}
			// The flag is cleared for every message code, including ones with no case above.
			isMsgSend = false;
		}
	};

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		SavePower.getInstance().SaveActivity(outState, true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false for every key without calling super, so this activity never handles Back
		// itself.
		return false;
	}

}
