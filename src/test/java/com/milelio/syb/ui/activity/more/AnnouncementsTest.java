/*
 * Checks the server's two notices along two paths into NoticeActivity. The shelf badge is polled
 * until it reads "2". Paging to the last help page of the first start makes the home screen start
 * the notices. The shelf's refresh button starts them again. Each started intent goes through
 * assertNotices, which builds the activity itself from the intent.
 */
package com.milelio.syb.ui.activity.more;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.milelio.syb.AppHarness;
import com.milelio.syb.R;
import com.milelio.syb.SybTestRunner;
import com.milelio.syb.logic.model.announce.AnnounceItem;
import com.milelio.syb.ui.activity.HomeActivity;

import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

@RunWith(SybTestRunner.class)
public class AnnouncementsTest {
	@Rule
	public final AppHarness app = new AppHarness();

	/**
	 * The shelf's badge counts the server's two notices; they show in NoticeActivity after the first start's
	 * help pages and from the shelf's notice button.
	 */
	@Test
	public void theTwoNoticesShowAfterTheHelpPagesAndFromTheShelf() throws Exception {
		final HomeActivity home = app.start();
		final TextView badge = (TextView) home.findViewById(R.id.txt_download_num_title);
		// The count arrives from the server after start, so the badge text is polled rather than
		// read once.
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "2".equals(badge.getText().toString());
			}
		});

		// Index 5 is the page past the last help page: HelpActivity closes there, and the home
		// screen then starts the notices.
		HelpActivity help = AppHarness.follow(home, HelpActivity.class);
		((ViewPager) help.findViewById(R.id.vphelp)).setCurrentItem(5);
		final ShadowActivity started = shadowOf(home);
		// peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below still
		// returns it.
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return started.peekNextStartedActivity() != null;
			}
		});
		assertNotices(started.getNextStartedActivity());

		// The earlier intent was taken off the queue by getNextStartedActivity, so the next one is
		// the start caused by this refresh.
		home.findViewById(R.id.btn_shelf).performClick();
		home.findViewById(R.id.button_refresh).performClick();
		assertNotices(started.getNextStartedActivity());
	}

	/**
	 * Robolectric only records the start, so the activity is built from the recorded intent.
	 * Checking one field of each of the two items shows both items came through in order.
	 */
	private static void assertNotices(Intent intent) {
		assertEquals(NoticeActivity.class.getName(), intent.getComponent().getClassName());
		NoticeActivity notices = Robolectric.buildActivity(NoticeActivity.class, intent).setup().get();
		ListView list = (ListView) notices.findViewById(R.id.notice_list);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("书城上线", ((AnnounceItem) list.getAdapter().getItem(0)).title);
		assertEquals("http://www.reader.example/pay.html", ((AnnounceItem) list.getAdapter().getItem(1)).msg);
	}
}
