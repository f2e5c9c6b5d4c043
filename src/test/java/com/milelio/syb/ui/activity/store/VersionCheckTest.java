/*
 * Checks the optional update offer. The engine version the app reports is set below the server's,
 * so starting the app shows the non-forced update dialog. Its positive button then starts a view
 * intent for the download address.
 */
package com.milelio.syb.ui.activity.store;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import com.milelio.syb.AppHarness;
import com.milelio.syb.R;
import com.milelio.syb.SybTestRunner;
import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.ui.activity.HomeActivity;

import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLooper;

@RunWith(SybTestRunner.class)
public class VersionCheckTest {
	@Rule
	public final AppHarness app = new AppHarness();

	/** A build older than the server's version 3.2 is offered the update, which opens its address. */
	@Test
	public void anOlderBuildIsOfferedTheUpdate() throws Exception {
		// This is set before the start so the version check at launch compares 3.1 with the
		// server's 3.2.
		LogicFace.engine_version = "3.1";
		final HomeActivity home = app.start();
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return StoreSteps.showing(home.getString(R.string.update_unforce)) != null;
			}
		});
		StoreSteps.showing(home.getString(R.string.update_unforce)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the click posted, so the intent is recorded before it is read.
		ShadowLooper.idleMainLooper();
		Intent browser = shadowOf(home).getNextStartedActivity();
		// Started intents are read back in order. Earlier ones are skipped until the first one
		// whose action is ACTION_VIEW.
		while (!Intent.ACTION_VIEW.equals(browser.getAction())) {
			browser = shadowOf(home).getNextStartedActivity(); // after the help pages of the first start
		}
		assertEquals("http://service.reader.example:82/download/syb.apk", browser.getDataString());
	}
}
