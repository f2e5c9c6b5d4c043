package com.milelio.syb.ui.myview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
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
	 * J10 and J8: a book added to the favourites from its detail is in the shelf's favourites, opens its own detail
	 * screen from there, and is gone after it is deleted.
	 */
	@Test
	public void aFavouriteIsListedOpensItsDetailAndIsDeleted() throws Exception {
		StoreSteps.register(app, "li@example.com");
		HomeActivity home = app.start();
		Activity recommend = home.getLocalActivityManager().getCurrentActivity();
		ListView books = StoreSteps.recommendations(home);
		StoreSteps.logIn(recommend.findViewById(R.id.account), "li@example.com");

		books.performItemClick(null, books.getHeaderViewsCount() + 2, 0); // 四季手记
		final Button fav = (Button) recommend.findViewById(R.id.detail).findViewById(R.id.fav);
		final String added = home.getString(R.string.detail_fav_success);
		fav.performClick();
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return added.equals(fav.getText().toString());
			}
		});

		home.findViewById(R.id.btn_shelf).performClick();
		home.findViewById(R.id.button_favorite).performClick();
		final ListView favourites = (ListView) HomeActivity.bookShelf.favWindow.getContentView().findViewById(R.id.list_fav);
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return favourites.getAdapter() != null && favourites.getAdapter().getCount() == 1;
			}
		});
		assertEquals("四季手记", ((FavListItem) favourites.getAdapter().getItem(0)).name);

		favourites.performItemClick(null, 0, 0);
		ProductDetailActivity detail = AppHarness.follow(home, ProductDetailActivity.class);
		final TextView author = (TextView) detail.findViewById(R.id.author);
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "苏晴".equals(author.getText().toString());
			}
		});

		favourites.getOnItemLongClickListener().onItemLongClick(favourites, null, 0, 0);
		AlertDialog delete = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(delete).clickOnItem(0);
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return favourites.getAdapter().getCount() == 0;
			}
		});
	}
}
