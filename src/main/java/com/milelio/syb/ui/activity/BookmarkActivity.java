/*
 * Shows the bookmarks saved for one book as a list, and CFTabActivity adds it as its bookmark tab
 * when "from" is 0. Bookmarks are loaded from BookMarkDBHelper when the screen is created.
 * bookmarkHandler is registered with that helper so it can later push a reload (201, with a book
 * id) or a clear (200). A tap goes through BookChapterLogic, which either jumps to the bookmark or
 * only hides the menu. A long press opens a delete dialog, and a recreated instance closes itself
 * at once.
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
import com.milelio.syb.logic.book.BookMarkDBHelper;
import com.milelio.syb.logic.model.Bookmark;
import com.milelio.syb.ui.adapter.BookmarkAdapter;
import com.milelio.syb.util.DialogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 书签列表页面
 */
@SuppressWarnings("deprecation")
public class BookmarkActivity extends Activity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	private ListView listView_bookmark;
	private TextView textView_bookname,textView_nodata;
	private List<Bookmark> bookmarkList = new ArrayList<Bookmark>();
	private BookmarkAdapter bookmarkAdapter;
	/**
	 * Passed to getBookmarksById both at first load and on every 201 reload, so both queries use
	 * the same book length.
	 */
	private int totalLength;
	private int startPoint;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.chapterlist);
		// A non-null bundle means the system is recreating this screen; it finishes instead of
		// rebuilding the list.
		if (savedInstanceState != null) {
			this.finish();
		} else {
			initView();
			initData();
		}
	}

	private void initView() {
		textView_bookname = (TextView) findViewById(R.id.textview_booktitle);
		listView_bookmark = (ListView) findViewById(R.id.list_chapter);
		textView_nodata = (TextView) findViewById(R.id.textview_nodata);
		textView_nodata.setText(R.string.reading_no_bookmark);
		listView_bookmark.setOnItemClickListener(this);
		listView_bookmark.setOnItemLongClickListener(this);
		// From here until onDestroy, the helper can send messages that refresh this list.
		BookMarkDBHelper.getInstance().registerHandler(bookmarkHandler);
	}

	private void initData() {
		Bundle bundle = getIntent().getExtras();
		String bookId = bundle.getString("bookId");
		String bookName = bundle.getString("bookName");
		totalLength = bundle.getInt("totalLength");
		int from = bundle.getInt("from");
		startPoint = bundle.getInt("startPoint");
		textView_bookname.setText(bookName);
		// For any other "from" value the list stays the empty ArrayList from the field, so the
		// no-data label is shown.
		if (from == 0) // 查询本地保存的书签
			bookmarkList = BookMarkDBHelper.getInstance().getBookmarksById(bookId, totalLength);
		bookmarkAdapter = new BookmarkAdapter(BookmarkActivity.this, bookmarkList);
		listView_bookmark.setAdapter(bookmarkAdapter);
		bookmarkAdapter.notifyDataSetChanged();
		// This only shows the label; hiding it again after bookmarks appear is left to
		// bookmarkHandler.
		if (bookmarkList.size() <= 0)
		    textView_nodata.setVisibility(View.VISIBLE);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		Bookmark tempBookmark = bookmarkList.get(position);
		// finishParent is called on both branches, before the jump or the menu change.
		BookChapterLogic.getInstance().finishParent();
		// For example, if the reader is at startPoint 500 and taps a bookmark at 500, it only
		// hides the menu instead of jumping to the same place.
		if (tempBookmark.startPoint != startPoint) // 点击不是当前书签
			BookChapterLogic.getInstance().jumpChapter(tempBookmark.startPoint);
		else
			BookChapterLogic.getInstance().hideOuterMenu();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key is reported as unhandled, so the containing tab screen deals with back.
		return false;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		Bookmark tempBookmark = bookmarkList.get(position);
		// 弹出删除对话框
		DialogUtil.deleteListDialogBookmark(this, tempBookmark);
		// Returning true consumes the long press, so onItemClick does not also fire for the same
		// touch.
		return true;
	}

	public Handler bookmarkHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// 201 carries the book id in obj, and the whole list is read again from the helper
			// instead of being patched.
			if (msg.what == 201) {
				String bookId = (String) msg.obj;
				bookmarkList = BookMarkDBHelper.getInstance().getBookmarksById(bookId, totalLength);
				bookmarkAdapter.setList(bookmarkList);
				bookmarkAdapter.notifyDataSetChanged();
			} else if (msg.what == 200) { // 离线书籍删除
				// The list is cleared in place, then handed to the adapter again so it redraws as
				// empty.
				bookmarkList.clear();
				bookmarkAdapter.setList(bookmarkList);
				bookmarkAdapter.notifyDataSetChanged();
			}
			// Unlike initData, this toggles the label both ways, so it disappears once bookmarks
			// exist again.
			if (bookmarkList.size() <= 0)
			    textView_nodata.setVisibility(View.VISIBLE);
			else
			    textView_nodata.setVisibility(View.GONE);
			super.handleMessage(msg);
		}

	};
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		SavePower.getInstance().SaveActivity(outState, true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The helper outlives this screen, so it lets go of the handler.
		BookMarkDBHelper.getInstance().registerHandler(null);
	}
}
