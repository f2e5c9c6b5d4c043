package com.milelio.syb.ui.activity.store.book;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.milelio.syb.AppHarness;
import com.milelio.syb.R;
import com.milelio.syb.SybTestRunner;
import com.milelio.syb.logic.FusionCode;
import com.milelio.syb.logic.model.store.CommentItem;
import com.milelio.syb.ui.activity.HomeActivity;
import com.milelio.syb.util.DES;
import com.milelio.syb.util.MyEncode;
import com.milelio.syb.util.json.JSONObject;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(SybTestRunner.class)
public class CommentActivityTest {
	private AppHarness app;

	@Before
	public void setUp() throws Exception {
		app = new AppHarness();
	}

	@After
	public void tearDown() {
		app.stop();
	}

	/**
	 * J9: ten readers have commented on 山城旧事; a comment with no rating is refused, one with a rating comes first
	 * in the list, and the oldest one is on the second page.
	 */
	@Test
	public void aRatedCommentIsAddedAndTheListPages() throws Exception {
		for (int i = 0; i < 10; i++) {
			String user = call("User", "doRegister", "user_name", "r" + i + "@example.com", "pwd", "secret1")
					.getString("user_id");
			call("Comment", "addComment", "book_id", "101", "user_id", user, "title", "t" + i, "content", "c" + i, "star", "3");
		}
		call("User", "doRegister", "user_name", "li@example.com", "pwd", "secret1");
		HomeActivity home = app.start();
		Activity recommend = home.getLocalActivityManager().getCurrentActivity();
		final ListView books = (ListView) recommend.findViewById(R.id.list_recommend);
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return books.getAdapter().getCount() > books.getHeaderViewsCount() + books.getFooterViewsCount();
			}
		});
		books.performItemClick(null, books.getHeaderViewsCount(), 0);
		final TextView count = (TextView) recommend.findViewById(R.id.detail).findViewById(R.id.pinlun);
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return count.getText().toString().startsWith("10");
			}
		});
		recommend.findViewById(R.id.go_pinglun).performClick();
		Intent started = shadowOf(home).getNextStartedActivity();
		ActivityController<CommentActivity> controller = Robolectric.buildActivity(CommentActivity.class, started).setup();
		CommentActivity comments = controller.get();
		final ListView list = (ListView) comments.findViewById(R.id.list_comment);
		waitForComments(list, 10);

		comments.findViewById(R.id.edit).performClick(); // not logged in: the login dialog
		Dialog login = ShadowDialog.getLatestDialog();
		((EditText) login.findViewById(R.id.edit_account)).setText("li@example.com");
		((EditText) login.findViewById(R.id.edit_pwd)).setText("secret1");
		login.findViewById(R.id.yes).performClick();
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return FusionCode.hasLogin;
			}
		});
		comments.findViewById(R.id.edit).performClick();
		CommentEditActivity edit = AppHarness.follow(comments, CommentEditActivity.class);
		((EditText) edit.findViewById(R.id.content)).setText("雾里的山城");
		edit.findViewById(R.id.btn_send).performClick();
		assertEquals(edit.getString(R.string.tip_please_rate), ShadowToast.getTextOfLatestToast());
		((RatingBar) edit.findViewById(R.id.rating)).setRating(4);
		edit.findViewById(R.id.btn_send).performClick();
		final String done = edit.getString(R.string.pinlun_success);
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return done.equals(ShadowToast.getTextOfLatestToast());
			}
		});

		controller.pause().resume();
		waitForComments(list, 10);
		assertEquals("雾里的山城", ((CommentItem) list.getAdapter().getItem(0)).content);
		list.setSelection(list.getCount() - 1);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 200, 0));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		waitForComments(list, 11);
		assertEquals("c0", ((CommentItem) list.getAdapter().getItem(10)).content);
	}

	private JSONObject call(String cmd, String opt, Object... pairs) throws Exception {
		JSONObject data = new JSONObject();
		for (int i = 0; i < pairs.length; i += 2) {
			data.put((String) pairs[i], (String) pairs[i + 1]);
		}
		return new JSONObject(DES.decryptDES(app.server.store.handle(cmd, opt, data, null).getString("data"), MyEncode.a1()));
	}

	private static void waitForComments(final ListView list, final int n) throws Exception {
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() - list.getFooterViewsCount() == n;
			}
		});
	}
}
