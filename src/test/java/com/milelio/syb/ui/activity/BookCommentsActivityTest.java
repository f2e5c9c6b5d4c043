/*
 * Drives the reader's selection menu under Robolectric. A long press on the page selects a line,
 * and the menu's buttons copy it, highlight it or attach a note to it. Tapping a highlight's or a
 * note's rectangle on the page brings up controls to remove or edit it. Each outcome is checked in
 * two places: the in-memory maps of pagefactory (bookSelects and bookComments, keyed by Rect) and
 * the table_bookselect rows that kept reads back. The main looper is idled after each delete so
 * posted work finishes before the assertions run.
 */
package com.milelio.syb.ui.activity;

import static com.milelio.syb.ui.activity.Books.open;
import static com.milelio.syb.ui.activity.Books.press;
import static com.milelio.syb.ui.activity.Books.storeBook;
import static com.milelio.syb.ui.activity.Books.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.milelio.syb.AppHarness;
import com.milelio.syb.R;
import com.milelio.syb.SybTestRunner;
import com.milelio.syb.logic.LogicFace;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Selecting text in the reader, its highlights and notes, and the notes' list, CFTabActivity's third tab. */
@RunWith(SybTestRunner.class)
public class BookCommentsActivityTest {
	@Rule
	public final AppHarness app = new AppHarness();
	private HomeActivity home;

	@Before
	public void setUp() throws Exception {
		// Books.open reads the shelf and the started intent off this HomeActivity, so every test
		// starts from it.
		home = app.start();
	}

	/** A long press selects a line: it is copied, then highlighted, and a tap on the highlight removes it. */
	@Test
	public void aSelectionIsCopiedHighlightedAndTheHighlightRemoved() throws Exception {
		// The two tests use different book ids, so kept filters each test's rows by its own book.
		BookActivity reader = open(home, storeBook("307"));
		Books.longPress(reader, LogicFace.screenHeight / 2);
		// Read before the copy so the clipboard's text can be compared with exactly what the long
		// press selected.
		String line = reader.pagefactory.selectedString.toString();
		assertTrue(line.contains("第一章 开始的第"));
		assertEquals(View.VISIBLE, reader.findViewById(R.id.linearLayout_opt_menu).getVisibility());
		// Copy puts selectedString on the primary clip and shows the copy-success toast, as the
		// next asserts check.
		reader.findViewById(R.id.button_copy).performClick();
		ClipboardManager clipboard = (ClipboardManager) reader.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(line, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals(reader.getString(R.string.reading_tip_copy_success), ShadowToast.getTextOfLatestToast());

		Books.longPress(reader, LogicFace.screenHeight / 2);
		reader.findViewById(R.id.button_bookselect).performClick();
		// The highlight is one table row and one Rect in bookSelects, which the page uses to draw
		// and hit-test it.
		assertEquals(Arrays.asList(""), kept("307"));
		assertEquals(1, reader.pagefactory.bookSelects.size());
		Rect highlight = reader.pagefactory.bookSelects.keySet().iterator().next();
		// A tap at the centre of the highlight's rectangle selects the highlight instead of
		// starting a new selection.
		touch(reader.mPageWidget, highlight.centerX(), highlight.centerY());
		// The same button is reused: once a highlight is tapped, its label reads as delete.
		Button remove = (Button) reader.findViewById(R.id.button_bookselect);
		assertEquals(reader.getString(R.string.reading_del), remove.getText().toString());
		remove.performClick();
		// The deletion is checked only after the looper has run, in both the table and the map.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(), kept("307"));
		assertTrue(reader.pagefactory.bookSelects.isEmpty());
	}

	/**
	 * A note on a selected line: added, shown by the note's mark on the page and edited there, listed with a second
	 * one in the chapter screen's notes tab, deleted there by its row, and the first deleted from its mark.
	 */
	@Test
	public void aNoteIsAddedEditedListedAndDeleted() throws Exception {
		BookActivity reader = open(home, storeBook("308"));
		// The first note goes at a third of the height and the second at two thirds, so the two
		// notes sit on different lines.
		Books.longPress(reader, LogicFace.screenHeight / 3);
		reader.findViewById(R.id.button_comment).performClick();
		// Books.write fills the note screen the comment button started (null means it must open
		// empty) and hands its result back to the reader.
		Books.write(reader, null, "初读的笔记");
		assertEquals(Arrays.asList("初读的笔记"), kept("308"));

		Rect mark = reader.pagefactory.bookComments.keySet().iterator().next();
		touch(reader.mPageWidget, mark.centerX(), mark.centerY());
		TextView shown = (TextView) reader.findViewById(R.id.textview_comments);
		assertEquals(View.VISIBLE, reader.findViewById(R.id.linearLayout_comments).getVisibility());
		assertEquals("初读的笔记", shown.getText().toString());
		// Tapping the shown note opens the editor on its current text, which write checks as the
		// before text.
		shown.performClick();
		Books.write(reader, "初读的笔记", "改过的笔记");
		assertEquals(Arrays.asList("改过的笔记"), kept("308"));

		Books.longPress(reader, LogicFace.screenHeight * 2 / 3);
		reader.findViewById(R.id.button_comment).performClick();
		Books.write(reader, null, "第二条笔记");
		// A tap in the middle of the page brings up the menu, whose chapter button opens
		// CFTabActivity.
		touch(reader.mPageWidget, LogicFace.screenWidth / 2, LogicFace.screenHeight / 2);
		press(reader, R.id.imageButton_chapter);
		CFTabActivity tabs = AppHarness.follow(reader, CFTabActivity.class);
		((TabHost) tabs.findViewById(R.id.tabhost_cf)).getTabWidget().getChildTabViewAt(2).performClick();
		Activity notes = tabs.getLocalActivityManager().getCurrentActivity();
		assertTrue(notes instanceof BookCommentsActivity);
		ListView list = (ListView) notes.findViewById(R.id.list_chapter);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, list.getAdapter().getCount());
		// The second row holds the second note, so deleting it should leave only the edited first
		// note.
		View second = list.getChildAt(1);
		assertEquals("第二条笔记", ((TextView) second.findViewById(R.id.textview_comment)).getText().toString());
		second.findViewById(R.id.btn_del).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(reader.getString(R.string.tip_bookcomment_deleteone), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(Arrays.asList("改过的笔记"), kept("308"));

		// Back leaves the tabs for the reader, where the remaining note's mark is looked up again
		// from the map.
		tabs.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		touch(reader.mPageWidget, LogicFace.screenWidth / 2, LogicFace.screenHeight / 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		mark = reader.pagefactory.bookComments.keySet().iterator().next();
		touch(reader.mPageWidget, mark.centerX(), mark.centerY());
		// The page panel's delete removes the note without a confirmation dialog, unlike the list
		// row's delete.
		reader.findViewById(R.id.button_comment_del).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(), kept("308"));
		assertTrue(reader.pagefactory.bookComments.isEmpty());
	}

	/** The comments of the book's highlights ("") and notes, as the table keeps them. */
	private static List<String> kept(String bookId) {
		List<String> comments = new ArrayList<String>();
		// Rows are matched on bookId only; each row's comment column is collected in cursor order,
		// and an empty list means the book has no highlights or notes.
		Cursor c = LogicFace.db.query("table_bookselect", new String[] { "bookId" }, new String[] { bookId }, null, null);
		while (c.moveToNext()) {
			comments.add(c.getString(c.getColumnIndex("comment")));
		}
		// The cursor is closed before returning so no database handle stays open across later
		// queries.
		c.close();
		return comments;
	}
}
