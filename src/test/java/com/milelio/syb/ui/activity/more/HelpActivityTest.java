/*
 * On the first start, HelpActivity opens over the home screen. Page index 4 keeps it open, and
 * index 5 finishes it and clears LogicFace.isFirstStartUp.
 */
package com.milelio.syb.ui.activity.more;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import com.milelio.syb.AppHarness;
import com.milelio.syb.R;
import com.milelio.syb.SybTestRunner;
import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.ui.activity.HomeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(SybTestRunner.class)
public class HelpActivityTest {
	@Rule
	public final AppHarness app = new AppHarness();

	/** The first start opens the help pages over the home screen; paging past the last one closes them. */
	@Test
	public void firstStartShowsTheHelpPagesUntilTheLast() throws Exception {
		HomeActivity home = app.start();
		HelpActivity help = AppHarness.follow(home, HelpActivity.class);
		ViewPager pages = (ViewPager) help.findViewById(R.id.vphelp);
		// Index 4 is the last real page, so showing it alone must not close the help.
		pages.setCurrentItem(4);
		assertFalse(help.isFinishing());
		pages.setCurrentItem(5);
		assertTrue(help.isFinishing());
		assertFalse(LogicFace.isFirstStartUp);
	}
}
