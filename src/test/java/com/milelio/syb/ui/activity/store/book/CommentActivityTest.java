/*
 * Seeds ten comments on one book through direct server calls, then opens that book's comment
 * screen from the store's detail view and adds a comment as a logged-in reader. The comment screen
 * is built by hand from the intent the detail screen started, so its controller can pause and
 * resume it to refresh the list. The checks rely on the list paging ten at a time, newest first.
 * With eleven comments, the oldest seeded one moves to the second page.
 */
package com.milelio.syb.ui.activity.store.book;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.milelio.syb.AppHarness;
import com.milelio.syb.R;
import com.milelio.syb.SybTestRunner;
import com.milelio.syb.logic.model.store.CommentItem;
import com.milelio.syb.ui.activity.HomeActivity;
import com.milelio.syb.ui.activity.store.StoreSteps;

import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(SybTestRunner.class)
public class CommentActivityTest {
	@Rule
	public final AppHarness app = new AppHarness();

	/**
	 * Ten readers have commented on 山城旧事; a comment with no rating is refused, one with a rating comes first
	 * in the list, and the oldest one is on the second page.
	 */
	@Test
	public void aRatedCommentIsAddedAndTheListPages() throws Exception {
		// Each seeded comment comes from its own registered reader, r0 to r9, with three stars. c0
		// is added first and so is the oldest.
		for (int i = 0; i < 10; i++) {
			String user = StoreSteps.register(app, "r" + i + "@example.com");
			StoreSteps.call(app, "Comment", "addComment", "book_id", "101", "user_id", user, "title", "t" + i, "content",
					"c" + i, "star", "3");
		}
		// This reader is only registered, so the app starts logged out and the edit button has to
		// ask for the login.
		StoreSteps.register(app, "li@example.com");
		HomeActivity home = app.start();
		Activity recommend = home.getLocalActivityManager().getCurrentActivity();
		ListView books = StoreSteps.recommendations(home);
		// The first row after the headers; the count check below passes only if this is the
		// commented book, id 101.
		books.performItemClick(null, books.getHeaderViewsCount(), 0);
		final TextView count = (TextView) recommend.findViewById(R.id.detail).findViewById(R.id.pinlun);
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Only the leading number of the count text is checked.
				return count.getText().toString().startsWith("10");
			}
		});
		recommend.findViewById(R.id.go_pinglun).performClick();
		Intent started = shadowOf(home).getNextStartedActivity();
		// Nothing runs the started intent, so the comment activity is built from it here; setup
		// takes it through create, start and resume.
		ActivityController<CommentActivity> controller = Robolectric.buildActivity(CommentActivity.class, started).setup();
		CommentActivity comments = controller.get();
		final ListView list = (ListView) comments.findViewById(R.id.list_comment);
		waitForComments(list, 10);

		// The first click only brings up the login dialog, so the button is clicked again once
		// logged in to open the editor.
		StoreSteps.logIn(comments.findViewById(R.id.edit), "li@example.com"); // not logged in: the login dialog
		comments.findViewById(R.id.edit).performClick();
		CommentEditActivity edit = AppHarness.follow(comments, CommentEditActivity.class);
		((EditText) edit.findViewById(R.id.content)).setText("雾里的山城");
		edit.findViewById(R.id.btn_send).performClick();
		// With no rating set, the send is refused and the toast is there at once, with no wait.
		assertEquals(edit.getString(R.string.tip_please_rate), ShadowToast.getTextOfLatestToast());
		((RatingBar) edit.findViewById(R.id.rating)).setRating(4);
		edit.findViewById(R.id.btn_send).performClick();
		final String done = edit.getString(R.string.pinlun_success);
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return done.equals(ShadowToast.getTextOfLatestToast());
			}
		});

		// The test relies on resume reloading the list. The count stays 10 because one page holds
		// ten.
		controller.pause().resume();
		waitForComments(list, 10);
		assertEquals("雾里的山城", ((CommentItem) list.getAdapter().getItem(0)).content);
		StoreSteps.pullUp(list);
		waitForComments(list, 11);
		// Index 10 is the first row of the second page. c0 lands there because the newest comment
		// now heads the list.
		assertEquals("c0", ((CommentItem) list.getAdapter().getItem(10)).content);
	}

	private static void waitForComments(final ListView list, final int n) throws Exception {
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() - list.getFooterViewsCount() == n;
			}
		});
	}
}
