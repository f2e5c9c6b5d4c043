/*
 * Starts the app in two ways. Through the AppHarness rule, the home screen must show the server's
 * recommendations and a measured tab bar. Through Main with external storage removed, it must show
 * only its storage dialog.
 */
package com.milelio.syb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.os.Environment;
import android.widget.ListView;

import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.logic.model.store.BookListItem;
import com.milelio.syb.ui.activity.HomeActivity;
import com.milelio.syb.ui.activity.store.RecommActivity;
import com.milelio.syb.ui.activity.store.StoreSteps;


import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(SybTestRunner.class)
public class StartTest {
	@Rule
	public final AppHarness app = new AppHarness();

	@Test
	public void mainOpensHomeWithTheRecommendationsFromTheServer() throws Exception {
		HomeActivity home = app.start();
		final RecommActivity recommend = (RecommActivity) home.getLocalActivityManager().getCurrentActivity();
		final ListView list = StoreSteps.recommendations(home);
		// The first book sits after any header views in the adapter.
		BookListItem first = (BookListItem) list.getAdapter().getItem(list.getHeaderViewsCount());
		assertEquals("山城旧事", first.name);
		// the tab bar's height is read once the tabs are laid out; the lists' pull-up limit rests on it
		assertTrue(LogicFace.tabMenuHeight > 0);
		// The stored height must equal home.layout1's measured height, not just be positive.
		assertEquals(home.layout1.getHeight(), LogicFace.tabMenuHeight);
	}

	@Test
	public void withoutStorageMainShowsItsKillDialog() throws Exception {
		// Set before Main is built, so that its start-up already sees no storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// setup() drives the activity through create, start and resume before the dialog is read.
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// The shown message must be the tip_sdcard string, compared as plain text.
		assertEquals(main.getString(R.string.tip_sdcard), org.robolectric.Shadows.shadowOf(dialog).getMessage().toString());
	}
}
