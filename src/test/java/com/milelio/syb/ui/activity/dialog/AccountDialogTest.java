/*
 * Logs a user in, opens the settings from the home screen and logs out through the account dialog.
 * It checks the login flag, the account row's text and the stored user info. A second tap on the
 * row then finishes the settings, and the result handed back to the home screen makes it show the
 * login dialog.
 */
package com.milelio.syb.ui.activity.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.milelio.syb.AppHarness;
import com.milelio.syb.R;
import com.milelio.syb.SybTestRunner;
import com.milelio.syb.logic.FusionCode;
import com.milelio.syb.logic.user.UserDBHelper;
import com.milelio.syb.ui.activity.HomeActivity;
import com.milelio.syb.ui.activity.account.Accounts;
import com.milelio.syb.ui.activity.more.SettingActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

@RunWith(SybTestRunner.class)
public class AccountDialogTest {
	@Rule
	public final AppHarness app = new AppHarness();

	/** Settings' account row, logged in: the account dialog logs out; the row then leads back to the login dialog. */
	@Test
	public void logsOutFromSettings() throws Exception {
		// Accounts.logIn returns a child activity, and its parent is the home screen that the rest
		// of the test drives.
		HomeActivity home = (HomeActivity) Accounts.logIn(app, "out@example.com").getParent();
		home.findViewById(R.id.btn_setting).performClick();
		SettingActivity settings = AppHarness.follow(home, SettingActivity.class);
		TextView account = (TextView) settings.findViewById(R.id.account_setting_txt);
		assertEquals("out@example.com", account.getText().toString());

		settings.findViewById(R.id.login_lay).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.exit).performClick();
		assertFalse(FusionCode.hasLogin);
		assertEquals(settings.getString(R.string.account_setting_tip), account.getText().toString());
		// A null from getInfo shows the stored user record was removed, not only the in-memory
		// flag.
		assertNull(new UserDBHelper().getInfo());

		settings.findViewById(R.id.login_lay).performClick();
		assertTrue(settings.isFinishing());
		// The test hands the settings' result code to the home screen itself; the assertions below
		// then find the login dialog that this result brings up.
		shadowOf(home).receiveResult(settings.getIntent(), shadowOf(settings).getResultCode(), null);
		assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
}
