package com.milelio.syb.ui.activity.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.SystemClock;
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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLooper;

@RunWith(SybTestRunner.class)
public class RecommActivityTest {
	private AppHarness app;

	@Before
	public void setUp() throws Exception {
		app = new AppHarness();
	}

	@After
	public void tearDown() {
		app.stop();
	}

	/** J4: ten books a page, the next page on pulling past the last one; a book ad opens its detail. */
	@Test
	public void pullingPastTheLastBookLoadsTheNextPageAndABookAdOpensItsDetail() throws Exception {
		HomeActivity home = app.start();
		final RecommActivity recommend = (RecommActivity) home.getLocalActivityManager().getCurrentActivity();
		final ListView list = (ListView) recommend.findViewById(R.id.list_recommend);
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return books(list) == 10;
			}
		});
		list.setSelection(list.getCount() - 1);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 200, 0));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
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
		View row = gallery.getSelectedView();
		row.findViewById(R.id.left_img).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		gallery.performItemClick(row, gallery.getSelectedItemPosition(), 0);
		final TextView name = (TextView) recommend.findViewById(R.id.detail).findViewById(R.id.name);
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "长夜行".equals(name.getText().toString());
			}
		});
		assertEquals(View.INVISIBLE, list.getVisibility());
		assertNull(VersionCheckTest.update(home)); // J15: the server's version is this build's, no update is offered

		// the second row: the category ad 科技 on the left opens the category tab there
		recommend.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		gallery.setSelection(gallery.getSelectedItemPosition() + 1);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		row = gallery.getSelectedView();
		row.findViewById(R.id.left_img).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		gallery.performItemClick(row, gallery.getSelectedItemPosition(), 0);
		final SortActivity sort = (SortActivity) home.getLocalActivityManager().getCurrentActivity();
		final ListView categories = (ListView) sort.findViewById(R.id.list_sort);
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return categories.getAdapter() != null && categories.getAdapter().getCount() == 2;
			}
		});
		assertEquals("计算机", ((BookListItem) categories.getAdapter().getItem(0)).name);
	}

	private static int books(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}
}
