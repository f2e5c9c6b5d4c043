/*
 * Logs in, changes the three settings, leaves with Back, then reopens the settings. Push is
 * switched off and confirmed by the server's toast, jump-after-download is switched off, and
 * reminder option 2 is chosen. The reopened screen shows all three, and LogicFace holds the
 * reminder index.
 */
package com.milelio.syb.ui.activity.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.milelio.syb.AppHarness;
import com.milelio.syb.R;
import com.milelio.syb.SybTestRunner;
import com.milelio.syb.logic.FusionCode;
import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.ui.activity.HomeActivity;
import com.milelio.syb.ui.activity.account.Accounts;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(SybTestRunner.class)
public class SettingActivityTest {
	@Rule
	public final AppHarness app = new AppHarness();

	/** Push off (sent to the server), no jump after download and the reminder interval: kept after Back. */
	@Test
	public void theSwitchesAndTheReminderAreKeptAfterBack() throws Exception {
		// Accounts.logIn returns a child activity whose parent is the home screen. The push switch
		// needs the login, since its change goes to the server.
		HomeActivity home = (HomeActivity) Accounts.logIn(app, "set@example.com").getParent();
		SettingActivity settings = open(home);
		((ToggleButton) settings.findViewById(R.id.notify)).performClick();
		final String sent = settings.getString(R.string.setting_notify_success);
		// The toast means the server accepted the push change. Without this wait, the reopened
		// screen could read the old state.
		AppHarness.waitFor(() -> sent.equals(ShadowToast.getTextOfLatestToast()));
		((ToggleButton) settings.findViewById(R.id.download_set)).performClick();
		settings.findViewById(R.id.switch_bottom_lay).performClick();
		// Item 2 of the reminder dialog is chosen. Both READTIPS[2] on the label and tip_index 2
		// below come from this choice.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 2, 2);
		settings.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// finish() is called as well, so the next open builds a fresh SettingActivity that reads
		// the kept values.
		settings.finish();

		settings = open(home);
		assertFalse(((ToggleButton) settings.findViewById(R.id.notify)).isChecked());
		assertFalse(((ToggleButton) settings.findViewById(R.id.download_set)).isChecked());
		assertEquals(FusionCode.READTIPS[2], ((TextView) settings.findViewById(R.id.time_setting_txt)).getText());
		assertEquals(2, LogicFace.getInstance().tip_index);
	}

	/**
	 * Clicks the home settings button and returns the SettingActivity that the click started.
	 */
	private static SettingActivity open(HomeActivity home) {
		home.findViewById(R.id.btn_setting).performClick();
		return AppHarness.follow(home, SettingActivity.class);
	}
}
