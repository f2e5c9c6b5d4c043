/*
 * Checks both ways of deleting bookmarks in the bookmark tab of CFTabActivity: one at a time by a
 * row's delete button, and all at once by the long-press menu. A bookmark for book 306 is written
 * straight to the database at start point 0. This shows that deleting book 305's first bookmark,
 * also at 0, leaves the other book's row alone. confirm checks each dialog's message before
 * answering yes.
 */
package com.milelio.syb.ui.activity;

import static com.milelio.syb.ui.activity.Books.open;
import static com.milelio.syb.ui.activity.Books.press;
import static com.milelio.syb.ui.activity.Books.storeBook;
import static com.milelio.syb.ui.activity.Books.turn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;

import com.milelio.syb.AppHarness;
import com.milelio.syb.R;
import com.milelio.syb.SybTestRunner;
import com.milelio.syb.logic.book.BookMarkDBHelper;
import com.milelio.syb.logic.model.Bookmark;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

/** The bookmarks of a book: the second tab of the reader's chapter screen. */
@RunWith(SybTestRunner.class)
public class BookmarkActivityTest {
	@Rule
	public final AppHarness app = new AppHarness();
	private HomeActivity home;

	@Before
	public void setUp() throws Exception {
		home = app.start();
	}

	/**
	 * Of three bookmarks, a row's delete button deletes its own (not another book's at the same place), and the
	 * long-press menu deletes the others.
	 */
	@Test
	public void aBookmarkIsDeletedByItsRowAndAllByTheLongPressMenu() throws Exception {
		BookActivity reader = open(home, storeBook("305"));
		// Writes a bookmark for another book at the same start point as this book's first page.
		BookMarkDBHelper.getInstance().addBookmarkToDB(reader.pagefactory.m_lines, 0, "306");
		// Each bookmark press is followed by a page turn, giving three bookmarks at three
		// successive page starts, the first at 0.
		for (int i = 0; i < 3; i++) {
			press(reader, R.id.imageButton_bookmark);
			turn(reader, true);
		}
		press(reader, R.id.imageButton_chapter);
		CFTabActivity tabs = AppHarness.follow(reader, CFTabActivity.class);
		((TabHost) tabs.findViewById(R.id.tabhost_cf)).getTabWidget().getChildTabViewAt(1).performClick();
		Activity bookmarks = tabs.getLocalActivityManager().getCurrentActivity();
		ListView list = (ListView) bookmarks.findViewById(R.id.list_chapter);
		// Idling lets the list fill before its rows are counted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, list.getAdapter().getCount());

		Bookmark first = (Bookmark) list.getAdapter().getItem(0);
		assertEquals(0, first.startPoint);
		list.getChildAt(0).findViewById(R.id.btn_del).performClick();
		confirm(R.string.tip_bookmark_deleteone);
		assertEquals(2, list.getAdapter().getCount());
		for (Bookmark left : BookMarkDBHelper.getInstance().getBookmarksById("305", 1)) {
			assertNotEquals(0, left.startPoint);
		}
		// Book 306's bookmark survives the deletion of 305's bookmark at the same start point.
		assertEquals(1, BookMarkDBHelper.getInstance().getBookmarksById("306", 1).size());

		// The long-click listener is called directly; item 1 of its menu is delete-all, which the
		// confirmation message then verifies.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		confirm(R.string.tip_bookmark_deleteall);
		assertEquals(0, list.getAdapter().getCount());
		// With no rows left, the tab shows its no-data text.
		assertEquals(View.VISIBLE, bookmarks.findViewById(R.id.textview_nodata).getVisibility());
		assertEquals(0, BookMarkDBHelper.getInstance().getBookmarksById("305", 1).size());
	}

	/** Answers yes to the confirmation with the given message. */
	private static void confirm(int message) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(dialog.getContext().getString(message), shadowOf(dialog).getMessage().toString());
		// After the positive button, the looper is idled so the deletion and the list refresh
		// finish before the caller's asserts.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
