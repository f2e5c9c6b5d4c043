/*
 * Checks the shelf's favourites popup against the server's favourites list for one reader. Two
 * favourites are saved through server calls before the app starts, and the login brings them into
 * the popup. The test then opens the second one's detail screen, deletes the first through the
 * long-press menu, and confirms the server kept only the second. Finally it adds another book from
 * the store's detail view. The popup is reached through the static HomeActivity.bookShelf, and its
 * favWindow is dismissed before the test returns to the store.
 */
package com.milelio.syb.ui.myview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.milelio.syb.AppHarness;
import com.milelio.syb.R;
import com.milelio.syb.SybTestRunner;
import com.milelio.syb.logic.model.store.FavListItem;
import com.milelio.syb.ui.activity.HomeActivity;
import com.milelio.syb.ui.activity.store.StoreSteps;
import com.milelio.syb.ui.activity.store.book.ProductDetailActivity;
import com.milelio.syb.util.json.JSONArray;

import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(SybTestRunner.class)
public class FavViewTest {
	@Rule
	public final AppHarness app = new AppHarness();

	/**
	 * The two favourites a reader saved on another device are in the shelf's favourites after the login;
	 * one opens its own detail screen from there; deleting the other leaves it, on the server too; a book added from
	 * the store's detail joins it.
	 */
	@Test
	public void favouritesFromTheLoginAreListedOpenTheirDetailAndAreDeletedAndAdded() throws Exception {
		String reader = StoreSteps.register(app, "li@example.com");
		// Books 101 and 105 are saved in that order, which is the order the popup lists them in.
		StoreSteps.call(app, "User", "favoriteBook", "book_id", "101", "user_id", reader);
		StoreSteps.call(app, "User", "favoriteBook", "book_id", "105", "user_id", reader);
		HomeActivity home = app.start();
		Activity recommend = home.getLocalActivityManager().getCurrentActivity();
		ListView books = StoreSteps.recommendations(home);
		// The test relies on this login, done from the recommendation screen's account button, to
		// fill the shelf's favourites.
		StoreSteps.logIn(recommend.findViewById(R.id.account), "li@example.com");

		home.findViewById(R.id.btn_shelf).performClick();
		final ListView favourites = showFavourites(home, 2);
		assertEquals("[山城旧事, 古城漫话]", names(favourites));

		favourites.performItemClick(null, 1, 0);
		// Opening a favourite starts ProductDetailActivity as its own activity, rather than
		// showing the store's in-place detail view.
		ProductDetailActivity detail = AppHarness.follow(home, ProductDetailActivity.class);
		final TextView author = (TextView) detail.findViewById(R.id.author);
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "陈默".equals(author.getText().toString());
			}
		});

		// The listener is called directly for row 0, 山城旧事. The first item of the dialog it shows
		// is the delete action.
		favourites.getOnItemLongClickListener().onItemLongClick(favourites, null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return favourites.getAdapter().getCount() == 1;
			}
		});
		assertEquals("[古城漫话]", names(favourites));
		// Asking the server directly shows the delete reached it, not just the popup's list.
		JSONArray kept = StoreSteps.call(app, "User", "getFavoriteList", "user_id", reader).getJSONArray("list");
		assertEquals(1, kept.length());
		assertEquals("105", kept.getJSONObject(0).getString("book_id"));

		// The popup is closed before the test switches back to the store tab.
		HomeActivity.bookShelf.favWindow.dismiss();
		home.findViewById(R.id.button_store).performClick();
		// The third book row after the headers.
		books.performItemClick(null, books.getHeaderViewsCount() + 2, 0); // 四季手记
		final Button fav = (Button) recommend.findViewById(R.id.detail).findViewById(R.id.fav);
		final String added = home.getString(R.string.detail_fav_success);
		fav.performClick();
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The add counts as done once the button's own text has changed to the success
				// string.
				return added.equals(fav.getText().toString());
			}
		});
		home.findViewById(R.id.btn_shelf).performClick();
		// The new favourite is listed after the kept one, so the count is back to two.
		assertEquals("[古城漫话, 四季手记]", names(showFavourites(home, 2)));
	}

	/** Taps the shelf's favourites button and waits until the popup lists that many. */
	private static ListView showFavourites(HomeActivity home, final int count) throws Exception {
		// Waiting for an exact count, not just an adapter, keeps the caller from reading a
		// half-loaded list.
		home.findViewById(R.id.button_favorite).performClick();
		final ListView favourites = (ListView) HomeActivity.bookShelf.favWindow.getContentView().findViewById(R.id.list_fav);
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return favourites.getAdapter() != null && favourites.getAdapter().getCount() == count;
			}
		});
		return favourites;
	}

	private static String names(ListView favourites) {
		StringBuilder s = new StringBuilder();
		// Reads every adapter row with no footer subtracted; callers wait for the count first.
		for (int i = 0; i < favourites.getAdapter().getCount(); i++) {
			s.append(i == 0 ? "" : ", ").append(((FavListItem) favourites.getAdapter().getItem(i)).name);
		}
		return "[" + s + "]";
	}
}
