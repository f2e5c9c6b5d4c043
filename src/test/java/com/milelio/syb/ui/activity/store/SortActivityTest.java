/*
 * Walks the category tab from a top category into one of its subcategories, then checks the two
 * book lists that subcategory shows, one per tab. Rows are clicked by name through the helpers,
 * which wait for each level of the tree to load first. This keeps the test from depending on row
 * positions.
 */
package com.milelio.syb.ui.activity.store;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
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

@RunWith(SybTestRunner.class)
public class SortActivityTest {
	@Rule
	public final AppHarness app = new AppHarness();

	/** Down the category tree to 文学 › 小说, whose free tab lists its free books and the paid tab its paid one. */
	@Test
	public void aCategoryListsItsFreeAndItsPaidBooksInTheirTabs() throws Exception {
		HomeActivity home = app.start();
		// tab3 holds the category screen. The one list view list_sort shows each level of the tree
		// in turn, so both clicks go to it.
		FusionCode.tabHost.setCurrentTabByTag("tab3");
		SortActivity sort = (SortActivity) home.getLocalActivityManager().getCurrentActivity();
		ListView tree = (ListView) sort.findViewById(R.id.list_sort);
		click(tree, "文学");
		click(tree, "小说");
		ListView left = (ListView) sort.findViewById(R.id.list_sort_book);
		// The left tab carries the free label and is the one showing before any tab is clicked.
		assertEquals(sort.getString(R.string.paihang_free), ((TextView) sort.findViewById(R.id.left_tv)).getText().toString());
		assertEquals("[山城旧事, 石板路]", StoreSteps.names(left));
		// The right tab fills a different list view, list_sort_free_book, and in this data that
		// list holds the paid book.
		sort.findViewById(R.id.right_tag).performClick();
		assertEquals(sort.getString(R.string.paihang_money), ((TextView) sort.findViewById(R.id.right_tv)).getText().toString());
		assertEquals("[长夜行]", StoreSteps.names((ListView) sort.findViewById(R.id.list_sort_free_book)));
	}

	/** Clicks the row with that name once the list shows it. */
	private static void click(final ListView list, final String name) throws Exception {
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// position stays -1 until the adapter holds a row with that name, so a level that
				// is still loading keeps the wait going.
				return position(list, name) >= 0;
			}
		});
		list.performItemClick(null, position(list, name), 0);
	}

	private static int position(ListView list, String name) {
		// The null check sits in the loop condition, so a list with no adapter yet yields -1
		// instead of throwing. Rows that are not BookListItem are skipped.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			Object row = list.getAdapter().getItem(i);
			if (row instanceof BookListItem && name.equals(((BookListItem) row).name)) {
				return i;
			}
		}
		return -1;
	}
}
