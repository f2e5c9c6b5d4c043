/*
 * Drives the cloud shelf with three books bought on the server, one of which is already downloaded
 * to the device shelf. The left list shows all three bought books and the right list the two not
 * yet on the shelf. An author search narrows the left list to one book, a long-press hides that
 * book on the server, and download-all then fetches only the book still shown.
 */
package com.milelio.syb.ui.activity.more;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListView;

import com.milelio.syb.AppHarness;
import com.milelio.syb.R;
import com.milelio.syb.SybTestRunner;
import com.milelio.syb.logic.FusionCode;
import com.milelio.syb.logic.bookshelf.BookShelfManager;
import com.milelio.syb.logic.model.MyBookNode;
import com.milelio.syb.logic.model.store.BuyedListItem;
import com.milelio.syb.ui.activity.HomeActivity;
import com.milelio.syb.ui.activity.bookshelf.Shelf;
import com.milelio.syb.ui.activity.store.StoreSteps;
import com.milelio.syb.util.json.JSONArray;
import com.milelio.syb.util.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The cloud shelf, the store's fifth tab: bought books, those not on the shelf yet, search, hide, download all. */
@RunWith(SybTestRunner.class)
public class ProductActivityTest {
	@Rule
	public final AppHarness app = new AppHarness();

	@Test
	public void listsBoughtBooksFindsOneHidesOneAndDownloadsTheRest() throws Exception {
		// Each buyBook call records a purchase for the new user, giving three bought books: 101,
		// 103 and 105.
		String user = StoreSteps.register(app, "li@example.com");
		for (String book : new String[] { "101", "103", "105" }) {
			StoreSteps.call(app, "User", "buyBook", "user_id", user, "book_id", book);
		}
		HomeActivity home = app.start();
		Shelf.open(home);
		// Downloading 101 to the device shelf leaves 103 and 105 as the only bought books not on
		// the shelf.
		Shelf.download("101", "山城旧事", "11", "林远");
		home.findViewById(R.id.btn_shelf).performClick();
		// Index 4 is the fifth tab, the cloud shelf.
		FusionCode.tabHost.getTabWidget().getChildTabViewAt(4).performClick();
		final ProductActivity product = (ProductActivity) home.getLocalActivityManager().getCurrentActivity();
		// The login opened here is the one StoreSteps.logIn fills on the next line.
		product.findViewById(R.id.btn_first).performClick(); // not logged in: the login
		StoreSteps.logIn("li@example.com");
		final ListView bought = (ListView) product.findViewById(R.id.list_left);
		// The purchases load after the login, so the left list is polled until it holds three
		// names.
		Shelf.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return names(bought).size() == 3;
			}
		});
		assertEquals(Arrays.asList("古城漫话", "四季手记"), names((ListView) product.findViewById(R.id.list_right)));

		((EditText) product.findViewById(R.id.edit_search)).setText("陈默");
		product.findViewById(R.id.searchbtn).performClick();
		assertEquals(Arrays.asList("古城漫话"), names(bought));

		// Option 0 of the long-press menu hides the book. The server's shelf record for 105 then
		// reads display "0".
		Shelf.longPress(bought, 0);
		Shelf.choose(0); // hide it
		Shelf.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				JSONObject shelf = StoreSteps.call(app, "User", "getUserShelf", "user_id", FusionCode.use_id);
				JSONArray list = shelf.getJSONArray("list");
				// The loop returns false while 105 is missing from the list, so the wait keeps
				// polling until the record appears.
				for (int i = 0; i < list.length(); i++) {
					if (list.getJSONObject(i).getString("book_id").equals("105")) {
						return list.getJSONObject(i).getString("display").equals("0");
					}
				}
				return false;
			}
		});

		// With 105 hidden, the right list holds only 103. Download-all therefore fetches 103 and
		// leaves 105 off the device shelf.
		product.findViewById(R.id.right_tag).performClick();
		home.findViewById(R.id.btn_downloadall).performClick();
		Shelf.yes(); // all the books not on the shelf are chosen
		Shelf.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				MyBookNode node = BookShelfManager.getInstance().getMyBookNode("103");
				return node != null && node.status == MyBookNode.STATUS_PARSE_SUCCESS;
			}
		});
		assertEquals(null, BookShelfManager.getInstance().getMyBookNode("105"));
	}

	/**
	 * Only BuyedListItem rows are counted, so adapter items of any other type do not change the
	 * size compared above.
	 */
	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof BuyedListItem) {
				names.add(((BuyedListItem) item).name);
			}
		}
		return names;
	}
}
