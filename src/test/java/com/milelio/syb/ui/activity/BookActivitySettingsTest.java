package com.milelio.syb.ui.activity;

import static com.milelio.syb.ui.activity.Books.open;
import static com.milelio.syb.ui.activity.Books.press;
import static com.milelio.syb.ui.activity.Books.storeBook;
import static com.milelio.syb.ui.activity.Books.text;
import static com.milelio.syb.ui.activity.Books.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import com.milelio.syb.AppHarness;
import com.milelio.syb.R;
import com.milelio.syb.SybTestRunner;
import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.logic.model.MyBookNode;
import com.milelio.syb.logic.setting.settingDBHelper;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The reader's settings from its menu.
 */
@RunWith(SybTestRunner.class)
public class BookActivitySettingsTest {
	@Rule
	public final AppHarness app = new AppHarness();
	private HomeActivity home;

	@Before
	public void setUp() throws Exception {
		home = app.start();
	}

	/**
	 * The reader's settings from its menu: font steps change the text a page holds between the smallest and largest
	 * sizes' messages, the 8 background buttons, the brightness bar, day/night and the page-turn mode; the settings
	 * table keeps them and a reopened book shows the chosen font's page.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theMenuSettingsChangeThePageAndAreKept() throws Exception {
		MyBookNode book = storeBook("303");
		BookActivity reader = open(home, book);
		touch(reader.mPageWidget, LogicFace.screenWidth / 2, LogicFace.screenHeight / 2);
		press(reader, R.id.imageButton_fontsize);
		String min = reader.getString(R.string.reading_tip_min_fontsize);
		for (int i = 0; !min.equals(ShadowToast.getTextOfLatestToast()); i++) {
			assertTrue(i < 20);
			press(reader, R.id.imageButton_sun_s);
		}
		int smallest = text(reader).length();
		press(reader, R.id.imageButton_sun_b);
		int bigger = text(reader).length();
		assertTrue(bigger < smallest);
		String max = reader.getString(R.string.reading_tip_max_fontsize);
		for (int i = 0; !max.equals(ShadowToast.getTextOfLatestToast()); i++) {
			assertTrue(i < 20);
			press(reader, R.id.imageButton_sun_b);
		}
		int largest = text(reader).length();
		assertTrue(largest < bigger);

		settingBar(reader, R.id.imageButton_colorbg, R.id.imageButton_color1);
		Set<Object> backgrounds = new HashSet<Object>();
		int[] colors = { R.id.imageButton_color1, R.id.imageButton_color2, R.id.imageButton_color3, R.id.imageButton_color4,
				R.id.imageButton_color5, R.id.imageButton_color6, R.id.imageButton_color7, R.id.imageButton_color8 };
		for (int i = 0; i < colors.length; i++) {
			press(reader, colors[i]);
			assertEquals(i + 1, new settingDBHelper().getSettings().bg);
			backgrounds.add(background(reader));
		}
		assertEquals(8, backgrounds.size());

		SeekBar brightness = (SeekBar) settingBar(reader, R.id.imageButton_brightness, R.id.seekBar_brightness);
		long t = SystemClock.uptimeMillis();
		int y = brightness.getHeight() / 2;
		brightness.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, brightness.getWidth() / 2, y, 0));
		brightness.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, brightness.getWidth() / 4, y, 0));
		brightness.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, brightness.getWidth() / 4, y, 0));
		// dragged to a quarter of the bar: the window dims to the level the settings table keeps
		int level = new settingDBHelper().getSettings().brightness;
		assertTrue(level > 30 && level < 128);
		assertEquals(level / 255f, reader.getWindow().getAttributes().screenBrightness, 0.001f);

		press(reader, R.id.imageButton_brightness);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		press(reader, R.id.imageButton_lightmode);
		assertEquals(1, new settingDBHelper().getSettings().mode);
		assertEquals(reader.getResources().getColor(R.color.night_bg), background(reader));
		int readMode = new settingDBHelper().getSettings().readMode;
		press(reader, R.id.imageButton_readmode);
		assertEquals(1 - readMode, new settingDBHelper().getSettings().readMode);

		press(reader, R.id.imageButton_back);
		assertEquals(largest, text(open(home, book)).length());
	}

	/** The colour of the page's margin, as the page is shown. */
	private static int background(BookActivity reader) {
		return Books.page(reader).getPixel(2, LogicFace.screenHeight / 2);
	}

	/** Presses a menu button until its setting bar shows (a first press closes the bar shown before); returns a view of it. */
	private static View settingBar(BookActivity reader, int button, int view) {
		for (int i = 0; reader.findViewById(view) == null; i++) {
			assertTrue(i < 3);
			press(reader, button);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		return reader.findViewById(view);
	}
}
