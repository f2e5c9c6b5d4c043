/*
 * Lists the chapters of one book and scrolls to the chapter that holds the current reading
 * position. When "from" is 0, chapters are read under the book id itself, and otherwise under the
 * id with "_try" appended. calculate maps the startPoint extra to a chapter index, which is passed
 * to the adapter and to setSelection. A tap on a chapter whose freeFlag is 0 jumps to it or hides
 * the menu; other chapters show the try dialog. Both paths go through BookChapterLogic after
 * finishParent.
 */
package com.milelio.syb.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.milelio.syb.R;
import com.milelio.syb.logic.SavePower;
import com.milelio.syb.logic.book.BookChapterDBHelper;
import com.milelio.syb.logic.book.BookChapterLogic;
import com.milelio.syb.logic.model.Chapter;
import com.milelio.syb.ui.adapter.ChapterAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 章节列表页面
 */
@SuppressWarnings("deprecation")
public class ChapterActivity extends Activity implements AdapterView.OnItemClickListener {

	private ListView listView_chapter;
	private TextView textView_bookname;
	private List<Chapter> chapterList = new ArrayList<Chapter>();
	private ChapterAdapter chapterAdapter;
	/**
	 * The current reading position, used for the starting selection and to tell whether a tapped
	 * chapter is already the current one.
	 */
	private int startPoint;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.chapterlist);
		// A recreated instance closes instead of reloading chapters.
		if (savedInstanceState != null) {
			this.finish();
		} else {
			initView();
			initData();
		}
	}

	private void initView() {
		textView_bookname = (TextView) findViewById(R.id.textview_booktitle);
		listView_chapter = (ListView) findViewById(R.id.list_chapter);
		listView_chapter.setOnItemClickListener(this);
	}

	private void initData() {
		Bundle bundle = getIntent().getExtras();
		String bookId = bundle.getString("bookId");
		String bookName = bundle.getString("bookName");
		startPoint = bundle.getInt("startPoint");
		int from = bundle.getInt("from");
		textView_bookname.setText(bookName);
		if (from == 0) {
			chapterList = BookChapterDBHelper.getInstance().getChaptersById(bookId);
		} else {
			// Chapters for any "from" other than 0 are kept under a separate "_try" key.
			chapterList = BookChapterDBHelper.getInstance().getChaptersById(bookId + "_try");
		}
		int chapterNum = calculate(startPoint);
		chapterAdapter = new ChapterAdapter(ChapterActivity.this, chapterList,chapterNum);
		listView_chapter.setAdapter(chapterAdapter);
		chapterAdapter.notifyDataSetChanged();
		// Scrolls the list so the current chapter is visible without the reader searching for it.
		listView_chapter.setSelection(chapterNum);
	}

	/**
	 * Returns the index, among chapters with freeFlag 0 only, of the last chapter starting at or
	 * before startPoint. Example: starts 0, 100 and 250 with startPoint 120 break at 250 and give
	 * 1, while startPoint 300 never breaks and gives 2. A startPoint before the first start gives
	 * -1, and an empty list gives 0.
	 */
	private int calculate(int startPoint) {
		List<Chapter> mList = new ArrayList<Chapter>();
		for (int i = 0; i < chapterList.size(); i++) {
	            Chapter tempChapter = chapterList.get(i);
	            if (tempChapter.freeFlag == 0)
	                mList.add(tempChapter);
	    }
		int chapterNum = 0;
		for (int i = 0; i < mList.size(); i++) {
			Chapter tempChapter = mList.get(i);
			if (startPoint < tempChapter.startPoint) {
			    chapterNum = i - 1;
			    break;
			} else {
			    // Set on every iteration that does not break, so the result stays at the last
			    // index when no chapter starts after startPoint.
			    chapterNum = mList.size() - 1;
			}
		}
		return chapterNum;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		Chapter tempChapter = chapterList.get(position);
		// freeFlag 0 marks a chapter that can be opened; any other value is handled as a paid
		// chapter.
		if (tempChapter.freeFlag == 0) {
			BookChapterLogic.getInstance().finishParent();
			if (startPoint != tempChapter.startPoint) // 点击的章节不是当前章节
			    BookChapterLogic.getInstance().jumpChapter(tempChapter.startPoint);
			else // 点击的章节是当前章节
			    BookChapterLogic.getInstance().hideOuterMenu();
		} else { // 收费章节的点击
			BookChapterLogic.getInstance().finishParent();
			BookChapterLogic.getInstance().showTryDialog();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key is reported as unhandled, so the containing tab screen handles back.
		return false;
	}

	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		SavePower.getInstance().SaveActivity(outState, true);
	}
	
}
