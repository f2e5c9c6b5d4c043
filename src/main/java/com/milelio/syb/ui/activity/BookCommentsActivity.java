/*
 * Shows the open book's bookmarks in a list, filled from BookSelectDBHelper's shared
 * bookSelectList and kept current through bookSelectHandler, which the helper receives in initView
 * and loses in onDestroy. A tap first calls finishParent, then jumps to the bookmark's position,
 * or only hides the outer menu when that position equals startPoint. A long press opens a delete
 * dialog. A recreated instance finishes at once.
 */
package com.milelio.syb.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.milelio.syb.R;
import com.milelio.syb.logic.SavePower;
import com.milelio.syb.logic.book.BookChapterLogic;
import com.milelio.syb.logic.book.BookSelectDBHelper;
import com.milelio.syb.logic.model.BookSelect;
import com.milelio.syb.ui.adapter.BookCommentsAdapter;
import com.milelio.syb.util.DialogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 书签界面
 * 
 */
public class BookCommentsActivity extends Activity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	private BookCommentsAdapter bookCommentsAdapter;
	private ListView listView_BookSelect;
	private TextView textView_bookname;
	private TextView textView_nodata;
	private List<BookSelect> bookSelectList = new ArrayList<BookSelect>();
	private String bookId;
	private int startPoint;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chapterlist);
		// A non-null saved state means the system recreated this screen, so it closes instead of
		// rebuilding from the intent.
		if (savedInstanceState != null) {
			finish();
		} else {
			initView();
			initData();
		}

	}

	private void initView() {
		textView_bookname = (TextView) findViewById(R.id.textview_booktitle);
		listView_BookSelect = (ListView) findViewById(R.id.list_chapter);
		textView_nodata = (TextView) findViewById(R.id.textview_nodata);
		textView_nodata.setText(R.string.reading_no_bookcomment);

		listView_BookSelect.setOnItemClickListener(this);
		listView_BookSelect.setOnItemLongClickListener(this);
		// 注册书签更改监听器
		BookSelectDBHelper.getInstance().registerHandler(bookSelectHandler);
	}

	private void initData() {
		Bundle bundle = getIntent().getExtras();
		bookId = bundle.getString("bookId");
		String bookName = bundle.getString("bookName");
		// startPoint is compared with each bookmark's startPosition in onItemClick.
		startPoint = bundle.getInt("startPoint");
		textView_bookname.setText(bookName);
		bookSelectList.clear();
		// Copies the helper's entries rather than sharing its list, so the adapter only sees
		// changes after a handler message refills this list.
		bookSelectList.addAll(BookSelectDBHelper.getInstance().bookSelectList);
		bookCommentsAdapter = new BookCommentsAdapter(this, bookSelectList);
		listView_BookSelect.setAdapter(bookCommentsAdapter);
		bookCommentsAdapter.notifyDataSetChanged();
		// 显示空白信息
		if (bookSelectList.size() <= 0) {
			textView_nodata.setVisibility(View.VISIBLE);
		}
	}
	public Handler bookSelectHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// Message 201 refills the list from the helper and 200 empties it; any other code only
			// refreshes the visibility of the empty text.
			if (msg.what == 201) {
				bookSelectList.clear();
				bookSelectList.addAll(BookSelectDBHelper.getInstance().bookSelectList);
				bookCommentsAdapter.setList(bookSelectList);
				bookCommentsAdapter.notifyDataSetChanged();
			} else if (msg.what == 200) {
				bookSelectList.clear();
				bookCommentsAdapter.setList(bookSelectList);
				bookCommentsAdapter.notifyDataSetChanged();
			}

			// 显示空白信息
			if (bookSelectList.size() <= 0) {
				textView_nodata.setVisibility(View.VISIBLE);
			} else {
				textView_nodata.setVisibility(View.GONE);
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) { 
		// pos maps straight to bookSelectList, the same list that was handed to the adapter.
		BookSelect tempBookSelect = bookSelectList.get(pos); 
		BookChapterLogic.getInstance().finishParent();
		if (tempBookSelect.startPosition != startPoint) {
			BookChapterLogic.getInstance().jumpChapter(tempBookSelect.startPosition);
		} else {
			BookChapterLogic.getInstance().hideOuterMenu();
		}
	}

	// 监听返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false without calling super skips the Activity's default key handling for
		// every key.
		return false;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
		BookSelect tempBookSelect = bookSelectList.get(pos);
		DialogUtil.deleteListDialogBookcomment(this, tempBookSelect, bookId);
		// Returning true consumes the long press, so no item click follows it.
		return true;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// This saved bundle is what later makes onCreate finish a recreated instance.
		SavePower.getInstance().SaveActivity(outState, true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The helper outlives this screen, so it lets go of the handler.
		BookSelectDBHelper.getInstance().registerHandler(null);
	}
}
