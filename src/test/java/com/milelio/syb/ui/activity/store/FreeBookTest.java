package com.milelio.syb.ui.activity.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.milelio.syb.AppHarness;
import com.milelio.syb.R;
import com.milelio.syb.SybTestRunner;
import com.milelio.syb.logic.FusionCode;
import com.milelio.syb.logic.bookshelf.BookShelfManager;
import com.milelio.syb.logic.model.MyBookNode;
import com.milelio.syb.ui.activity.BookActivity;
import com.milelio.syb.ui.activity.HomeActivity;
import com.milelio.syb.ui.activity.dialog.BatDownloadDialog;

import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(SybTestRunner.class)
public class FreeBookTest {
	@Rule
	public final AppHarness app = new AppHarness();

	/**
	 * A book got on another device is offered for download after the login and reaches the shelf; a free book's
	 * read button downloads, installs and parses it onto the shelf, and then opens it.
	 */
	@Test
	public void freeBooksReachTheShelfReadyAndOpen() throws Exception {
		String user = StoreSteps.register(app, "li@example.com");
		StoreSteps.call(app, "Book", "doDownload", "book_id", "103", "user_id", user);
		HomeActivity home = app.start();
		Activity recommend = home.getLocalActivityManager().getCurrentActivity();
		ListView books = StoreSteps.recommendations(home);
		StoreSteps.logIn(recommend.findViewById(R.id.account), "li@example.com");
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return offer() != null;
			}
		});
		offer().findViewById(R.id.yes).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForReady("103");

		books.performItemClick(null, books.getHeaderViewsCount(), 0); // 山城旧事, free
		View detail = recommend.findViewById(R.id.detail);
		final TextView price = (TextView) detail.findViewById(R.id.money);
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return FusionCode.FREE.equals(price.getText().toString());
			}
		});
		detail.findViewById(R.id.buy).performClick();
		waitForReady("101");
		assertEquals(View.VISIBLE, home.shelf.getVisibility());

		final ShadowActivity started = shadowOf(home);
		while (started.getNextStartedActivity() != null) {
			// the help pages of the first start
		}
		detail.findViewById(R.id.buy).performClick();
		AppHarness.awaitStart(home); // the shelf opens it after a second
		BookActivity book = AppHarness.follow(home, BookActivity.class);
		assertFalse(book.isFinishing());
	}

	private static void waitForReady(final String id) throws Exception {
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				MyBookNode node = BookShelfManager.getInstance().getMyBookNode(id);
				return node != null && node.status == MyBookNode.STATUS_PARSE_SUCCESS;
			}
		});
	}

	/** The offer to download the bought books that are not on the shelf, if it shows. */
	private static Dialog offer() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof BatDownloadDialog && d.isShowing()) {
				return d;
			}
		}
		return null;
	}
}
