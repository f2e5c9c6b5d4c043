/*
 * Drives the search tab end to end. Once the hot-tag list has loaded, a tag click and two typed
 * queries each run a search, and the test checks either the result list or the empty-result toast.
 * All three searches share one result list view, so each check reads what the latest search left
 * there.
 */
package com.milelio.syb.ui.activity.store;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.milelio.syb.AppHarness;
import com.milelio.syb.R;
import com.milelio.syb.SybTestRunner;
import com.milelio.syb.logic.FusionCode;
import com.milelio.syb.ui.activity.HomeActivity;

import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

@RunWith(SybTestRunner.class)
public class SearchActivityTest {
	@Rule
	public final AppHarness app = new AppHarness();

	/** A hot tag searches for itself, a title finds its book, a nonsense word gets the empty message. */
	@Test
	public void tagsTitlesAndANonsenseWord() throws Exception {
		HomeActivity home = app.start();
		// The search screen is the tab tagged tab4 of the static tab host. Switching to it makes
		// it the local activity manager's current activity, which the next line reads.
		FusionCode.tabHost.setCurrentTabByTag("tab4");
		final SearchActivity search = (SearchActivity) home.getLocalActivityManager().getCurrentActivity();
		final ListView tags = (ListView) search.findViewById(R.id.list_tag);
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The tag click below needs a loaded adapter, so the test waits for all six tags
				// before clicking.
				return tags.getAdapter() != null && tags.getAdapter().getCount() == 6;
			}
		});
		// A null view is passed, so the test relies on the listener going by position: 1 is the
		// second tag.
		tags.performItemClick(null, 1, 0);
		ListView found = (ListView) search.findViewById(R.id.list_search);
		assertEquals("[山城旧事, 长夜行, 石板路]", StoreSteps.names(found));

		EditText box = (EditText) search.findViewById(R.id.edit_search);
		box.setText("算法");
		search.findViewById(R.id.searchbtn).performClick();
		assertEquals("[算法之美]", StoreSteps.names(found));

		box.setText("zzqx");
		search.findViewById(R.id.searchbtn).performClick();
		final String empty = search.getString(R.string.result_null);
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return empty.equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// An empty result hides the list rather than leaving the tag's three books on show.
		assertEquals(View.INVISIBLE, found.getVisibility());
	}
}
