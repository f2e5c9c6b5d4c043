/*
 * Walks the rankings tab: the latest list, then the free list, then a free book's detail and one
 * of its author's other books. Another reader's two downloads, made before start, fill the
 * detail's row of books other readers got. Each list is read from the group's current child
 * activity, so it is looked up again after every tab switch.
 */
package com.milelio.syb.ui.activity.store;

import static org.junit.Assert.assertEquals;

import android.app.ActivityGroup;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.milelio.syb.AppHarness;
import com.milelio.syb.R;
import com.milelio.syb.SybTestRunner;
import com.milelio.syb.logic.FusionCode;
import com.milelio.syb.logic.model.store.BookListItem;
import com.milelio.syb.ui.activity.HomeActivity;

import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLooper;

@RunWith(SybTestRunner.class)
public class BillboardActivityTest {
	@Rule
	public final AppHarness app = new AppHarness();

	/**
	 * The latest ranking starts with the newest book, the free one lists only free books; a book's detail
	 * shows its author, what its other readers got and the author's other books, whose cover opens that book.
	 */
	@Test
	public void rankingsAndTheDetailOfABookWithItsRelatedRows() throws Exception {
		// another reader has got 山城旧事 and 四季手记
		String reader = StoreSteps.register(app, "wang@example.com");
		// Both downloads are by the other reader, so they count as what that book's other readers
		// got.
		StoreSteps.call(app, "Book", "doDownload", "book_id", "101", "user_id", reader);
		StoreSteps.call(app, "Book", "doDownload", "book_id", "103", "user_id", reader);
		HomeActivity home = app.start();
		// Tag "tab2" selects the rankings group. Its current child is the latest list.
		FusionCode.tabHost.setCurrentTabByTag("tab2");
		ActivityGroup billboard = (ActivityGroup) home.getLocalActivityManager().getCurrentActivity();
		ListView latest = list(billboard);
		waitForBooks(latest);
		assertEquals("写给新手的编程课", book(latest, 0).name);
		// the footer under the last book is no row the keys can pick and open
		latest.setSelection(latest.getCount() - 2);
		// Idling the main looper lets the selection take effect before the key event is sent.
		ShadowLooper.idleMainLooper();
		latest.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
		assertEquals(latest.getCount() - 2, latest.getSelectedItemPosition());

		TabHost tabs = (TabHost) billboard.findViewById(R.id.tabhost_approval);
		// The second inner tab is the free ranking. list() is called again because the group's
		// current activity has changed.
		tabs.getTabWidget().getChildTabViewAt(1).performClick();
		ListView free = list(billboard);
		waitForBooks(free);
		// Footers are subtracted, so the ten counted rows are all books. The loop below checks
		// that each costs "0".
		assertEquals(10, free.getAdapter().getCount() - free.getFooterViewsCount());
		for (int i = 0; i < 10; i++) {
			assertEquals("0", book(free, i).ecoin);
		}

		// The detail fills after the server answers, so the test waits for both the author and the
		// same-author row.
		free.performItemClick(null, 0, 0);
		final View detail = billboard.findViewById(R.id.detail);
		final TextView author = (TextView) detail.findViewById(R.id.author);
		final LinearLayout sameAuthor = (LinearLayout) detail.findViewById(R.id.hor_listview_other);
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "林远".equals(author.getText().toString()) && sameAuthor.getChildCount() > 0;
			}
		});
		assertEquals(View.VISIBLE, detail.getVisibility());
		// Two other books by the same author, and one book from the other reader's downloads.
		assertEquals(2, sameAuthor.getChildCount());
		assertEquals(1, ((LinearLayout) detail.findViewById(R.id.hor_listview)).getChildCount());

		// The first cover loads that book into the same detail view. Author text is waited on
		// again because it refills too.
		sameAuthor.getChildAt(0).performClick();
		final TextView name = (TextView) detail.findViewById(R.id.name);
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "长夜行".equals(name.getText().toString()) && author.getText().length() > 0;
			}
		});
	}

	/**
	 * Reads the ranking list from whichever child activity the group shows now.
	 */
	private static ListView list(ActivityGroup billboard) {
		return (ListView) billboard.getLocalActivityManager().getCurrentActivity().findViewById(R.id.list_paihang);
	}

	private static BookListItem book(ListView list, int i) {
		return (BookListItem) list.getAdapter().getItem(i);
	}

	/**
	 * The adapter can be null or hold only footers before the data arrives; both cases keep the
	 * wait going.
	 */
	private static void waitForBooks(final ListView list) throws Exception {
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() > list.getFooterViewsCount();
			}
		});
	}
}
