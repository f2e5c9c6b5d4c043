/*
 * Tests of the reader's chapter list, with a harness rule that starts the app in setUp before each
 * test. The first test opens stored book "304" in the reader, taps the page, presses the chapter
 * button and follows into the tab activity. A click on the list's second entry must finish the
 * tabs and move the reader's buffer to that chapter's start. The second test calls the adapter
 * directly and recycles one row to check that the title margin follows the item the row now shows.
 */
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

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.milelio.syb.AppHarness;
import com.milelio.syb.R;
import com.milelio.syb.SybTestRunner;
import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.logic.model.Chapter;
import com.milelio.syb.ui.adapter.ChapterAdapter;
import com.milelio.syb.ui.outermenu.OuterMenu;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The reader's chapter list: CFTabActivity's first tab. */
@RunWith(SybTestRunner.class)
public class ChapterActivityTest {
	@Rule
	public final AppHarness app = new AppHarness();
	/**
	 * Set in setUp, so each test starts from a freshly started home screen.
	 */
	private HomeActivity home;

	@Before
	public void setUp() throws Exception {
		home = app.start();
	}

	/** The menu's chapter button lists the book's chapters; a tap on one closes the list on that chapter's first line. */
	@Test
	public void aChapterOfTheListOpensOnItsFirstLine() throws Exception {
		BookActivity reader = open(home, storeBook("304"));
		// The centre tap comes before the chapter button press; the last assertion checks that the
		// menu flag is false again once the list has closed.
		touch(reader.mPageWidget, LogicFace.screenWidth / 2, LogicFace.screenHeight / 2);
		press(reader, R.id.imageButton_chapter);
		final CFTabActivity tabs = AppHarness.follow(reader, CFTabActivity.class);
		// The list lives in the tab host's current child activity, not in CFTabActivity's own
		// views, so the lookup goes through its LocalActivityManager.
		ListView list = (ListView) tabs.getLocalActivityManager().getCurrentActivity().findViewById(R.id.list_chapter);
		// Book "304" yields two entries, so index 1 is its second chapter.
		assertEquals(2, list.getAdapter().getCount());
		Chapter second = (Chapter) list.getAdapter().getItem(1);
		assertEquals("第二章 继续", second.chapterName);

		// Position 1 and id 1 with no view are enough for the list's item listener.
		list.performItemClick(null, 1, 1);
		// The tabs close only after the click has been handled, so the test polls instead of
		// asserting at once.
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return tabs.isFinishing();
			}
		});
		// A second of main-looper time lets work posted after the jump run before the buffer and
		// text are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(second.startPoint, reader.pagefactory.m_mbBufBegin);
		// The page text must begin with the chapter's title followed by its first paragraph.
		assertTrue(text(reader).startsWith("第二章 继续第二章 继续的第1段"));
		assertFalse(OuterMenu.isOuterMenuShow);
	}

	/** A row that showed an indented chapter (type 2) and is reused for a volume heading (type 1) loses the indent. */
	@Test
	public void aReusedRowTakesItsOwnChaptersIndent() {
		// The two items differ only in type, so any margin difference comes from type alone.
		Chapter chapter = new Chapter(), volume = new Chapter();
		chapter.type = 2;
		volume.type = 1;
		ChapterAdapter adapter = new ChapterAdapter(home, Arrays.asList(chapter, volume), 0);
		// The row is built fresh for the type-2 item, and its margin is saved now because
		// getView(1, row, …) below changes this same row.
		View row = adapter.getView(0, null, null);
		int indent = leftMargin(row);
		// A fresh row for the volume and the recycled row must match, so reuse keeps nothing of
		// the earlier indent.
		assertEquals(leftMargin(adapter.getView(1, null, null)), leftMargin(adapter.getView(1, row, null)));
		// row is the same object that was recycled; its margin must now be below the saved indent.
		assertTrue(leftMargin(row) < indent);
	}

	/**
	 * The cast holds only while the title's parent in the row layout is a RelativeLayout.
	 */
	private static int leftMargin(View row) {
		return ((RelativeLayout.LayoutParams) row.findViewById(R.id.textview_chaptertitle).getLayoutParams()).leftMargin;
	}
}
