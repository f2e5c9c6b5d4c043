/*
 * Logs in an ordinary reader and follows the second recommended book, a paid one priced 200.
 * Buying shows the refusal built from download_book_toast. Try-read starts BookActivity with
 * from=1, and choosing the paid second chapter asks to buy. Confirming closes the reader, and the
 * home screen shows the refusal again when it resumes.
 */
package com.milelio.syb.ui.activity.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.milelio.syb.AppHarness;
import com.milelio.syb.R;
import com.milelio.syb.SybTestRunner;
import com.milelio.syb.logic.FusionCode;
import com.milelio.syb.ui.activity.BookActivity;
import com.milelio.syb.ui.activity.CFTabActivity;
import com.milelio.syb.ui.activity.HomeActivity;
import com.milelio.syb.ui.activity.Books;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;

@RunWith(SybTestRunner.class)
public class PaidBookTest {
	@Rule
	public final AppHarness app = new AppHarness();

	/**
	 * An ordinary (not authorised) reader's paid book is refused with the app's message;
	 * its try-read opens the trial part in the reader, whose paid chapter asks to buy, and buying is refused the same way.
	 */
	@Test
	public void aPaidBookIsRefusedAndItsTrialAsksToBuy() throws Exception {
		StoreSteps.register(app, "li@example.com");
		HomeActivity home = app.start();
		Activity recommend = home.getLocalActivityManager().getCurrentActivity();
		ListView books = StoreSteps.recommendations(home);
		StoreSteps.logIn(recommend.findViewById(R.id.account), "li@example.com");

		// The row is built through the adapter with no recycled view, so its price text can be
		// read without laying out the list.
		View row = books.getAdapter().getView(books.getHeaderViewsCount() + 1, null, books); // 长夜行, 200
		assertEquals("200" + FusionCode.MONEY_UNIT, ((TextView) row.findViewById(R.id.money)).getText().toString());
		books.performItemClick(null, books.getHeaderViewsCount() + 1, 0);
		View detail = recommend.findViewById(R.id.detail);
		final TextView price = (TextView) detail.findViewById(R.id.money);
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ("200" + FusionCode.MONEY_UNIT).equals(price.getText().toString());
			}
		});
		// Each "#" in the message template is replaced with the book's title. The dialog is then
		// found by that text.
		final String refused = home.getString(R.string.download_book_toast).replace("#", "长夜行");
		detail.findViewById(R.id.buy).performClick();
		// The refusal is dismissed so the try-read button below can be reached.
		StoreSteps.showing(refused).dismiss();

		final ShadowActivity started = shadowOf(home);
		// Help pages queued on the first start are drained, so the next intent taken is the trial.
		while (started.getNextStartedActivity() != null) {
			// the help pages of the first start
		}
		detail.findViewById(R.id.shidu).performClick();
		AppHarness.awaitStart(home); // the trial opens after a second
		Intent trial = started.getNextStartedActivity();
		assertEquals(1, trial.getIntExtra("from", 0));
		// Robolectric only records the start, so the reader is built from the trial intent.
		BookActivity reader = Robolectric.buildActivity(BookActivity.class, trial).setup().get();

		Books.press(reader, R.id.imageButton_chapter);
		ActivityGroup chapters = AppHarness.follow(reader, CFTabActivity.class);
		ListView list = (ListView) chapters.getLocalActivityManager().getCurrentActivity().findViewById(R.id.list_chapter);
		// Three chapters. Index 1 is the paid one, which asks to buy.
		assertEquals(3, list.getAdapter().getCount());
		list.performItemClick(null, 1, 0); // 第二章, paid
		// One second of main-looper time lets the delayed buy prompt appear.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		StoreSteps.showing(reader.getString(R.string.tip_buy_confirm)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// Confirming the buy closes the reader; the purchase itself is left to the home screen.
		assertTrue(reader.isFinishing());

		// Pausing and resuming the home screen stands for coming back from the closed reader,
		// which brings up the same refusal.
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(home);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(home); // the reader closed
		assertNotNull(StoreSteps.showing(refused));
	}
}
