/*
 * Drives BookShareActivity from two places in the reader: the share button of a text selection and
 * the share button of a note's panel. Each send is checked against the posts list kept by
 * SinaWeibo or TengXunWeibo, with the suffix string the share screen appends. The share screen
 * must finish after each send. The first send also binds the Sina account, so the username label
 * changes from the no-bind text to SinaWeibo.SCREEN_NAME.
 */
package com.milelio.syb.ui.activity;

import static com.milelio.syb.ui.activity.Books.longPress;
import static com.milelio.syb.ui.activity.Books.open;
import static com.milelio.syb.ui.activity.Books.storeBook;
import static com.milelio.syb.ui.activity.Books.touch;
import static com.milelio.syb.ui.activity.Books.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.milelio.syb.AppHarness;
import com.milelio.syb.R;
import com.milelio.syb.SybTestRunner;
import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.login.sina.SinaWeibo;
import com.milelio.syb.login.tt.TengXunWeibo;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/** Sharing from the reader: BookShareActivity posts to the social networks' stand-ins. */
@RunWith(SybTestRunner.class)
public class BookShareActivityTest {
	@Rule
	public final AppHarness app = new AppHarness();
	private HomeActivity home;

	@Before
	public void setUp() throws Exception {
		home = app.start();
	}

	/**
	 * A selected passage goes to Sina: the first send binds the account, whose name then shows, and posts the passage
	 * with the app's suffix. A note goes to Tencent from its mark on the page.
	 */
	@Test
	public void aPassageAndANoteAreShared() throws Exception {
		BookActivity reader = open(home, storeBook("309"));
		longPress(reader, LogicFace.screenHeight / 2);
		String passage = reader.pagefactory.selectedString.toString();
		reader.findViewById(R.id.button_share).performClick();
		BookShareActivity share = AppHarness.follow(reader, BookShareActivity.class);
		// The share screen opens with the selected passage already in its content field.
		assertEquals(passage, ((EditText) share.findViewById(R.id.editText_content)).getText().toString());
		TextView account = (TextView) share.findViewById(R.id.textview_username);
		assertEquals(share.getString(R.string.reading_wb_nobind), account.getText().toString());
		share.findViewById(R.id.button_send).performClick();
		// Idling lets the send's posted work run before the posts, the label and the toast are
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		String suffix = share.getString(R.string.reading_wb_from);
		assertEquals(Arrays.asList(passage + suffix), SinaWeibo.getInstance().posts);
		assertEquals(SinaWeibo.SCREEN_NAME, account.getText().toString());
		assertEquals(share.getString(R.string.reading_wb_sendsuccess), ShadowToast.getTextOfLatestToast());
		assertTrue(share.isFinishing());

		// The same line is selected again, this time to attach a note rather than share the
		// passage.
		longPress(reader, LogicFace.screenHeight / 2);
		reader.findViewById(R.id.button_comment).performClick();
		write(reader, null, "值得一读");
		Rect mark = reader.pagefactory.bookComments.keySet().iterator().next();
		touch(reader.mPageWidget, mark.centerX(), mark.centerY());
		reader.findViewById(R.id.button_comment_share).performClick();
		share = AppHarness.follow(reader, BookShareActivity.class);
		// This button switches the target so the post lands in TengXunWeibo's list instead of
		// Sina's.
		share.findViewById(R.id.button_wb_tx).performClick();
		share.findViewById(R.id.button_send).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The shared text is the note, not the line it was written on, plus the same suffix.
		assertEquals(Arrays.asList("值得一读" + suffix), TengXunWeibo.getInstance().posts);
		assertTrue(share.isFinishing());
	}
}
