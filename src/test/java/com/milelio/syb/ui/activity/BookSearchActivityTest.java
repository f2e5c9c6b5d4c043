package com.milelio.syb.ui.activity;

import static com.milelio.syb.ui.activity.Books.open;
import static com.milelio.syb.ui.activity.Books.press;
import static com.milelio.syb.ui.activity.Books.storeBook;
import static com.milelio.syb.ui.activity.Books.text;
import static com.milelio.syb.ui.activity.Books.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.milelio.syb.AppHarness;
import com.milelio.syb.R;
import com.milelio.syb.SybTestRunner;
import com.milelio.syb.logic.FusionCode;
import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.logic.book.BookSearchLogic;
import com.milelio.syb.logic.model.SearchResultItem;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/** Search in a book: BookSearchActivity over the open book. */
@RunWith(SybTestRunner.class)
public class BookSearchActivityTest {
	@Rule
	public final AppHarness app = new AppHarness();
	private HomeActivity home;

	@Before
	public void setUp() throws Exception {
		home = app.start();
	}

	/**
	 * A word in each of the book's 40 paragraphs: the results come 20 a page, the next 20 when the list is scrolled to
	 * its end, and a tap on one opens the reader on that paragraph with the word highlighted.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aWordIsFoundPageByPageAndAHitOpensHighlighted() throws Exception {
		final BookActivity reader = open(home, storeBook("306"));
		final BookSearchActivity search = search(reader, "测试");
		final ListView list = (ListView) search.findViewById(R.id.list_searchresult);
		results(list, 20);
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(20, list.getAdapter().getCount());

		// the list dragged up to its last row asks for the next page
		for (int i = 0; i < 10 && list.getAdapter().getCount() == 20; i++) {
			long t = SystemClock.uptimeMillis();
			int x = list.getWidth() / 2, y = list.getHeight() - 10;
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
			for (int j = 1; j <= 10; j++) {
				list.dispatchTouchEvent(MotionEvent.obtain(t, t + j * 100, MotionEvent.ACTION_MOVE, x, y - j * 40, 0));
			}
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, y - 400, 0));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		results(list, 40);
		searched(search);
		assertEquals(40, list.getAdapter().getCount());

		SearchResultItem hit = (SearchResultItem) list.getAdapter().getItem(25);
		assertTrue(hit.content.startsWith("第二章 继续的第6段"));
		assertFalse(highlighted(Books.page(reader)));
		list.performItemClick(null, 25, 25);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(text(reader).startsWith("第二章 继续的第6段"));
		assertTrue(highlighted(Books.page(reader)));
	}

	/** "1段" is found in "第11段" too, where it starts on the second of two ones. */
	@Test
	public void aWordStartingWhereAPartialMatchFailsIsFound() throws Exception {
		BookSearchActivity search = search(open(home, storeBook("307")), "1段");
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return BookSearchLogic.getInstance().isThreadStoped;
			}
		});
		searched(search);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		ListView list = (ListView) search.findViewById(R.id.list_searchresult);
		assertEquals(4, list.getCount() - list.getFooterViewsCount());
	}

	/** Opens the search from the reader's menu and searches the book for the word. */
	private static BookSearchActivity search(BookActivity reader, String word) throws Exception {
		touch(reader.mPageWidget, LogicFace.screenWidth / 2, LogicFace.screenHeight / 2);
		press(reader, R.id.imageButton_search);
		BookSearchActivity search = AppHarness.follow(reader, BookSearchActivity.class);
		((EditText) search.findViewById(R.id.editText_search)).setText(word);
		search.findViewById(R.id.button_search).performClick();
		return search;
	}

	/** Waits until the search button reads as a search again, which it does when the search has ended. */
	private static void searched(final BookSearchActivity search) throws Exception {
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
				return search.getString(R.string.menu_search).equals(((TextView) search.findViewById(R.id.button_search)).getText().toString());
			}
		});
	}

	/** Waits until the list holds this many results. */
	private static void results(final ListView list, final int count) throws Exception {
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() >= count;
			}
		});
	}

	/** Whether the page shows the selection colour over its background. */
	private static boolean highlighted(Bitmap page) {
		int a = FusionCode.SELECTBG_COLOR_1 >>> 24;
		int bg = page.getPixel(2, LogicFace.screenHeight / 2);
		int r = (((FusionCode.SELECTBG_COLOR_1 >> 16) & 0xff) * a + ((bg >> 16) & 0xff) * (255 - a)) / 255;
		int b = ((FusionCode.SELECTBG_COLOR_1 & 0xff) * a + (bg & 0xff) * (255 - a)) / 255;
		for (int x = 0; x < page.getWidth(); x++) {
			for (int y = 0; y < page.getHeight(); y++) {
				int p = page.getPixel(x, y);
				if (Math.abs(((p >> 16) & 0xff) - r) <= 2 && Math.abs((p & 0xff) - b) <= 2) {
					return true;
				}
			}
		}
		return false;
	}
}
