/*
 * Opens about from settings and waits for both the server's about text and a two-item "more" list.
 * Clicking the second item starts ACTION_VIEW with that item's web address.
 */
package com.milelio.syb.ui.activity.more;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milelio.syb.AppHarness;
import com.milelio.syb.R;
import com.milelio.syb.SybTestRunner;
import com.milelio.syb.ui.activity.HomeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(SybTestRunner.class)
public class SettingMoreActivityTest {
	@Rule
	public final AppHarness app = new AppHarness();

	/** Settings → about: the server's about text and its "more" list; a web item opens in the browser. */
	@Test
	public void showsTheAboutTextAndTheMoreList() throws Exception {
		HomeActivity home = app.start();
		home.findViewById(R.id.btn_setting).performClick();
		SettingActivity settings = AppHarness.follow(home, SettingActivity.class);
		settings.findViewById(R.id.other_bottom_lay).performClick();
		SettingMoreActivity more = AppHarness.follow(settings, SettingMoreActivity.class);
		final TextView about = (TextView) more.findViewById(R.id.textview_about);
		final LinearLayout list = (LinearLayout) more.findViewById(R.id.adlist);
		// Text and list arrive separately, so both are waited for in one condition.
		AppHarness.waitFor(() -> about.getText().length() > 0 && list.getChildCount() == 2);
		assertEquals("随阅书城：在手机上购买、下载和阅读电子书。客服邮箱 service@reader.example", about.getText().toString());

		// The second child is the web item. Its start is recorded on the SettingMoreActivity.
		list.getChildAt(1).performClick();
		Intent browser = shadowOf(more).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.reader.example/weibo.html", browser.getDataString());
	}
}
