/*
 * Opens recommended apps from settings and waits for the server's three apps. Clicking the first
 * app starts an ACTION_VIEW intent whose data is that app's download address.
 */
package com.milelio.syb.ui.activity.more;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AdapterView;

import com.milelio.syb.AppHarness;
import com.milelio.syb.R;
import com.milelio.syb.SybTestRunner;
import com.milelio.syb.logic.model.store.RecomAppItem;
import com.milelio.syb.ui.activity.HomeActivity;

import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(SybTestRunner.class)
public class RecomAppActivityTest {
	@Rule
	public final AppHarness app = new AppHarness();

	/** Settings' recommended apps show the server's three apps; a click opens the app's address. */
	@Test
	public void theRecommendedAppsFromSettingsOpenTheirAddress() throws Exception {
		HomeActivity home = app.start();
		home.findViewById(R.id.btn_setting).performClick();
		SettingActivity settings = AppHarness.follow(home, SettingActivity.class);
		settings.findViewById(R.id.other_top_lay).performClick();
		RecomAppActivity apps = AppHarness.follow(settings, RecomAppActivity.class);
		final AdapterView<?> grid = (AdapterView<?>) apps.findViewById(R.id.recomapp);
		// The grid fills after the server answers, so its count is polled until it reaches three.
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter().getCount() == 3;
			}
		});
		assertEquals("随手记", ((RecomAppItem) grid.getAdapter().getItem(0)).title);
		// The click passes a null view and position 0. The start it causes is recorded on the apps
		// activity, not on the home screen.
		grid.performItemClick(null, 0, 0);
		Intent browser = shadowOf(apps).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://apps.reader.example/notes.apk", browser.getDataString());
	}
}
