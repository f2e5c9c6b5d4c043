/*
 * Walks the shelf as a user does on a first start: the grid with two downloaded books, the switch
 * to the list, a name sort, an author search and the panel's switch to the local shelf. After each
 * change it checks both the view shown and the value SettingManager stored, so the UI and the
 * saved settings are tested together.
 */
package com.milelio.syb.ui.activity.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.milelio.syb.AppHarness;
import com.milelio.syb.R;
import com.milelio.syb.SybTestRunner;
import com.milelio.syb.logic.setting.SettingManager;
import com.milelio.syb.ui.activity.HomeActivity;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The shelf's list and grid, its sort buttons, its search and its store/local panel. */
@RunWith(SybTestRunner.class)
public class BookShelfTest {
	@Rule
	public final AppHarness app = new AppHarness();

	@Test
	public void theGridThenTheListSortedByNameTheSearchByAuthorAndThePanelsLocalShelf() throws Exception {
		HomeActivity home = app.start();
		home.findViewById(R.id.btn_shelf).performClick();
		GridView grid = (GridView) home.findViewById(R.id.grid_shelves);
		assertEquals(View.VISIBLE, grid.getVisibility()); // the first start's mode
		Shelf.download("101", "山城旧事", "11", "林远");
		Shelf.download("103", "四季手记", "12", "苏晴");
		// the newest first, then the help book that the first start put on the shelf
		assertEquals(Arrays.asList("四季手记", "山城旧事", "使用帮助"), Shelf.names(grid));

		home.findViewById(R.id.button_shelfmode).performClick();
		ListView list = (ListView) home.findViewById(R.id.list_shelves);
		assertEquals(View.GONE, grid.getVisibility());
		// showMode reads 1 once the mode button has moved the shelf from the grid to the list.
		assertEquals(1, SettingManager.getInstance().settingNode.showMode);
		home.findViewById(R.id.button_bookname).performClick();
		// The name sort puts the help book between the two downloads, unlike the newest-first
		// order of the grid above.
		assertEquals(Arrays.asList("山城旧事", "使用帮助", "四季手记"), Shelf.names(list));
		assertEquals(1, SettingManager.getInstance().settingNode.orderType);

		((EditText) home.findViewById(R.id.edittext_search)).setText("苏晴");
		home.findViewById(R.id.imageView_searchicon).performClick();
		// The search matches the author, so "苏晴" keeps only the book downloaded with that author.
		assertEquals(Arrays.asList("四季手记"), Shelf.names(list));

		home.findViewById(R.id.button_mode).performClick();
		assertTrue(HomeActivity.bookShelf.book_SelectWindow.isShowing());
		HomeActivity.bookShelf.book_SelectWindow.getContentView().findViewById(R.id.btn_local_mode).performClick();
		// The local shelf is empty because only store books were added; showType reads 1 for it.
		assertTrue(Shelf.names(list).isEmpty());
		assertEquals(1, SettingManager.getInstance().settingNode.showType);
	}
}
