package com.milelio.syb.ui.activity;

import static com.milelio.syb.ui.activity.Books.open;
import static com.milelio.syb.ui.activity.Books.storeBook;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.milelio.syb.AppHarness;
import com.milelio.syb.R;
import com.milelio.syb.SybTestRunner;
import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.ui.activity.more.SettingActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

/** The reading-time reminder: TipsActivity over the reader after the interval chosen in Settings. */
@RunWith(SybTestRunner.class)
public class TipsActivityTest {
	@Rule
	public final AppHarness app = new AppHarness();
	private HomeActivity home;
	/** the reminders the app's timer holds, with their delays */
	private final List<TimerTask> reminders = new ArrayList<TimerTask>();
	private final List<Long> delays = new ArrayList<Long>();

	@Before
	public void setUp() throws Exception {
		home = app.start();
		// the app's timer, with a clock the test moves for what is due in minutes (the requests' timeouts run as ever)
		LogicFace.timer = new Timer(true) {
			@Override
			public void schedule(TimerTask task, long delay) {
				if (delay < 60000) {
					super.schedule(task, delay);
				} else {
					reminders.add(task);
					delays.add(delay);
				}
			}
		};
	}

	/** With 30 minutes chosen in Settings, a book opened is followed 30 minutes later by the reminder, which a tap closes. */
	@Test
	public void theReminderComesAfterTheChosenInterval() throws Exception {
		home.findViewById(R.id.btn_setting).performClick();
		SettingActivity settings = AppHarness.follow(home, SettingActivity.class);
		settings.findViewById(R.id.switch_bottom_lay).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

		BookActivity reader = open(home, storeBook("310"));
		assertEquals(1, reminders.size());
		assertEquals(30 * 60 * 1000L, (long) delays.get(0));
		assertNull(shadowOf(reader).peekNextStartedActivity());
		reminders.get(0).run(); // 30 minutes later
		TipsActivity tips = AppHarness.follow(reader, TipsActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		ImageView eye = (ImageView) tips.findViewById(R.id.imageView_tips);
		assertTrue(((AnimationDrawable) eye.getDrawable()).isRunning());

		tips.findViewById(R.id.relative_tips).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(tips.isFinishing());
		assertEquals(2, reminders.size()); // counting again
	}
}
