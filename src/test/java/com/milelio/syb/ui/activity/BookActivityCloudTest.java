package com.milelio.syb.ui.activity;

import static com.milelio.syb.ui.activity.Books.open;
import static com.milelio.syb.ui.activity.Books.press;
import static com.milelio.syb.ui.activity.Books.storeBook;
import static com.milelio.syb.ui.activity.Books.text;
import static com.milelio.syb.ui.activity.Books.turn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.milelio.syb.AppHarness;
import com.milelio.syb.R;
import com.milelio.syb.SybTestRunner;
import com.milelio.syb.logic.FusionCode;
import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.logic.book.SyncBookProgressLogic;
import com.milelio.syb.logic.model.MyBookNode;
import com.milelio.syb.logic.model.PageFactoryNode;
import com.milelio.syb.logic.model.SyncBookProgress;
import com.milelio.syb.ui.activity.store.StoreSteps;
import com.milelio.syb.util.json.JSONObject;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

/** The reading position in the cloud, for a store book read by a logged-in user. */
@RunWith(SybTestRunner.class)
public class BookActivityCloudTest {
	@Rule
	public final AppHarness app = new AppHarness();
	private HomeActivity home;

	@Before
	public void setUp() throws Exception {
		home = app.start();
	}

	/**
	 * Closing the book sends the first paragraph of its page to the server; opening it after the book was read further
	 * elsewhere offers that position, and accepting it turns to it.
	 */
	@Test
	public void closingUploadsThePositionAndOpeningOffersTheCloudOne() throws Exception {
		StoreSteps.register(app, "du@example.com");
		StoreSteps.logIn(LogicFace.account_btn, "du@example.com");

		MyBookNode book = storeBook("101");
		BookActivity reader = open(home, book);
		turn(reader, true);
		turn(reader, true);
		final PageFactoryNode first = SyncBookProgressLogic.getInstance().getFirstNode(reader.pagefactory.m_lines);
		press(reader, R.id.imageButton_back);
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				SyncBookProgress cloud = cloud();
				return cloud != null && cloud.chapterId != -1;
			}
		});
		SyncBookProgress cloud = cloud();
		assertEquals(first.htmlName + ":" + first.tagPCount, cloud.chapterId + ":" + cloud.startP);

		// read on to the tenth paragraph of the second chapter elsewhere
		JSONObject progress = new JSONObject().put("chapter_id", 102).put("start_p", 10).put("start_pos", 0);
		app.server.store.handle("Book", "doMark", user().put("progress", progress), null);
		reader = open(home, book);
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing();
			}
		});
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(reader.getString(R.string.reading_tip_syncprocess), shadowOf(offer).getMessage().toString());
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(text(reader).startsWith("第二章 继续的第10段"));
	}

	private JSONObject user() throws Exception {
		return new JSONObject().put("user_id", FusionCode.use_id).put("book_id", "101");
	}

	/** The position the server keeps for the user, as the reader reads it. */
	private SyncBookProgress cloud() throws Exception {
		return SyncBookProgressLogic.getInstance().parseSysData(app.server.store.handle("Book", "doSyncBookProgress", user(), null));
	}
}
