package com.milelio.syb.ui.activity.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.milelio.syb.AppHarness;
import com.milelio.syb.R;
import com.milelio.syb.SybTestRunner;
import com.milelio.syb.logic.model.store.BookListItem;
import com.milelio.syb.ui.activity.HomeActivity;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLooper;

@RunWith(SybTestRunner.class)
public class RecommActivityTest {
	@Rule
	public final AppHarness app = new AppHarness();

	/**
	 * Ten books a page, the next page on pulling past the last one; the gallery's book ad opens the book's detail,
	 * its category ad the category tab at that category.
	 */
	@Test
	public void pagesOnPullingAndTheAdsOpenABookAndACategory() throws Exception {
		HomeActivity home = app.start();
		RecommActivity recommend = (RecommActivity) home.getLocalActivityManager().getCurrentActivity();
		final ListView list = StoreSteps.recommendations(home);
		assertEquals(10, books(list));
		StoreSteps.pullUp(list);
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return books(list) == 12;
			}
		});
		assertEquals("月亮的背面", ((BookListItem) list.getAdapter().getItem(list.getHeaderViewsCount() + 11)).name);

		// the gallery's first row: the book ad 长夜行 on the left
		list.setSelection(0);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		Gallery gallery = (Gallery) recommend.findViewById(R.id.gallery);
		clickLeftAd(gallery);
		final TextView name = (TextView) recommend.findViewById(R.id.detail).findViewById(R.id.name);
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "长夜行".equals(name.getText().toString());
			}
		});
		assertEquals(View.INVISIBLE, list.getVisibility());
		assertNull(StoreSteps.showing(home.getString(R.string.update_unforce))); // the server's version is this build's, no update is offered

		// the second row: the category ad 科技 on the left opens the category tab there
		recommend.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		gallery.setSelection(gallery.getSelectedItemPosition() + 1);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		clickLeftAd(gallery);
		SortActivity sort = (SortActivity) home.getLocalActivityManager().getCurrentActivity();
		final ListView categories = (ListView) sort.findViewById(R.id.list_sort);
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return categories.getAdapter() != null && categories.getAdapter().getCount() == 2;
			}
		});
		assertEquals("计算机", ((BookListItem) categories.getAdapter().getItem(0)).name);
	}

	/** Touches the left ad of the gallery's row on show, then clicks the row, as a tap does. */
	private static void clickLeftAd(Gallery gallery) {
		View row = gallery.getSelectedView();
		long t = SystemClock.uptimeMillis();
		row.findViewById(R.id.left_img).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		gallery.performItemClick(row, gallery.getSelectedItemPosition(), 0);
	}

	private static int books(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}
}
