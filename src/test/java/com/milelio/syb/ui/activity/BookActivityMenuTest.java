package com.milelio.syb.ui.activity;

import static com.milelio.syb.ui.activity.Books.frame;
import static com.milelio.syb.ui.activity.Books.localEpub;
import static com.milelio.syb.ui.activity.Books.open;
import static com.milelio.syb.ui.activity.Books.storeBook;
import static com.milelio.syb.ui.activity.Books.text;
import static com.milelio.syb.ui.activity.Books.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.milelio.syb.AppHarness;
import com.milelio.syb.R;
import com.milelio.syb.SybTestRunner;
import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.logic.model.MyBookNode;
import com.milelio.syb.ui.myview.MySeekBar;
import com.milelio.syb.ui.outermenu.OuterMenu;

import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The reader's outer menu and its percentage bar.
 */
@RunWith(SybTestRunner.class)
public class BookActivityMenuTest {
	@Rule
	public final AppHarness app = new AppHarness();
	private HomeActivity home;

	@Before
	public void setUp() throws Exception {
		home = app.start();
	}

	/**
	 * A local EPUB imported from storage: a tap in the middle of the page shows the menu, dragging the percentage bar's
	 * control to the middle of the bar jumps to that share of the book, and the next tap on the page hides the menu.
	 */
	@Test
	public void aLocalEpubJumpsByThePercentageBarAndItsMenuShowsAndHides() throws Exception {
		BookActivity reader = open(home, localEpub(home));
		View top = reader.findViewById(R.id.relativeLayout_settings_top);
		assertEquals(View.INVISIBLE, top.getVisibility());
		touch(reader.mPageWidget, LogicFace.screenWidth / 2, LogicFace.screenHeight / 2);
		assertEquals(View.VISIBLE, top.getVisibility());
		assertEquals(View.VISIBLE, reader.findViewById(R.id.linearLayout_settings_bottom).getVisibility());

		// on the first page the bar's control stands over its first dot
		MySeekBar bar = reader.mySeekBar;
		frame(reader);
		float x = 20 * LogicFace.density + bar.pointBitmap.getWidth() / 2f;
		float y = 20 * LogicFace.density + bar.pointBitmap.getHeight() + bar.controlBarBitmap.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, bar.getWidth() / 2, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, bar.getWidth() / 2, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		int target = (int) (bar.percent * reader.pagefactory.m_mbBufLen);
		// the page starts at the first sentence after that point
		int begin = reader.pagefactory.m_mbBufBegin;
		assertTrue(begin >= target && begin < target + 100);
		assertTrue(text(reader).startsWith("第二章 继续的第2段"));

		touch(reader.mPageWidget, LogicFace.screenWidth / 2, LogicFace.screenHeight / 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.INVISIBLE, top.getVisibility());
		assertFalse(OuterMenu.isOuterMenuShow);
	}

	/** A book whose chapters are all marked not free (free flag 1) opens, and its menu shows. */
	@Test
	public void aBookWithNoFreeChapterOpensAndShowsItsMenu() throws Exception {
		MyBookNode node = storeBook("309");
		LogicFace.db.getWritableDatabase().execSQL("update table_chapter set freeFlag = 1 where bookId = ?", new Object[] { node.bookId });
		BookActivity reader = open(home, node);
		touch(reader.mPageWidget, LogicFace.screenWidth / 2, LogicFace.screenHeight / 2);
		assertEquals(View.VISIBLE, reader.findViewById(R.id.relativeLayout_settings_top).getVisibility());
	}

}
