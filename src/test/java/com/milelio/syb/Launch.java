/*
 * Runs the app in Robolectric and reports what it shows, with no assertions. The AppHarness rule
 * starts it up to the home screen, the help pages that open over it are paged through, the store
 * tab's books are printed, and the decor view is drawn to a PNG. Native graphics mode lets the
 * draw produce real pixels.
 */
package com.milelio.syb;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ListView;

import com.milelio.syb.logic.FusionCode;
import com.milelio.syb.logic.model.store.BookListItem;
import com.milelio.syb.ui.activity.HomeActivity;
import com.milelio.syb.ui.activity.more.HelpActivity;
import com.milelio.syb.ui.activity.store.RecommActivity;
import com.milelio.syb.ui.activity.store.StoreSteps;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The program's start, with Robolectric as its Android host (README): the server's stand-in, then Main as the
 * launcher starts it, until the home screen shows. Prints what shows and saves the screen to target/home.png.
 */
@RunWith(SybTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class Launch {

	@Rule
	public final AppHarness app = new AppHarness();

	@Test
	public void start() throws Exception {
		HomeActivity home = app.start();
		// A first start opens the help pages over the home screen: page through them as a user does.
		HelpActivity help = AppHarness.follow(home, HelpActivity.class);
		((ViewPager) help.findViewById(R.id.vphelp)).setCurrentItem(5);
		// The cast assumes the recommendation activity is the one current in the home's local
		// activity manager; any other activity there throws ClassCastException.
		final RecommActivity recommend = (RecommActivity) home.getLocalActivityManager().getCurrentActivity();
		final ListView list = StoreSteps.recommendations(home);
		System.out.println("Showing: " + home.getClass().getSimpleName() + ", store tab "
				+ FusionCode.tabHost.getCurrentTabTag() + ": " + recommend.getClass().getSimpleName());
		// The adapter counts header and footer views too, so both are skipped: with one header,
		// ten books and one footer the count is 12 and i runs from 1 to 10.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			BookListItem book = (BookListItem) list.getAdapter().getItem(i);
			System.out.println("  " + book.name + " / " + book.author);
		}
		System.out.println("Screen saved to " + save(home.getWindow().getDecorView(), "target/home.png"));
	}

	private static String save(View screen, String path) throws Exception {
		DisplayMetrics metrics = screen.getResources().getDisplayMetrics();
		// A view that was never laid out has zero size and draws nothing, so it is measured and
		// laid out at the display's pixel size first: 360 by 640 dp at hdpi's 1.5 density gives
		// 540 by 960.
		screen.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
		Bitmap bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File file = new File(path);
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless, so the quality value of 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file.getAbsolutePath();
	}
}
