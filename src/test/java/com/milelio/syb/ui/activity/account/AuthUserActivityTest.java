/*
 * Logs in, enters an activation code on the account screen's third tab and submits it. It waits
 * for the refusal dialog with the app's "no such code" message and checks that the user's
 * authorization stays "0".
 */
package com.milelio.syb.ui.activity.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;

import com.milelio.syb.AppHarness;
import com.milelio.syb.R;
import com.milelio.syb.SybTestRunner;
import com.milelio.syb.logic.FusionCode;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(SybTestRunner.class)
public class AuthUserActivityTest {
	@Rule
	public final AppHarness app = new AppHarness();

	/** The account screen's activation page: the server knows no code, the app shows its refusal. */
	@Test
	public void anActivationCodeIsRefused() throws Exception {
		AccountActivity account = Accounts.open(Accounts.logIn(app, "auth@example.com"));
		AuthUserActivity page = (AuthUserActivity) Accounts.tab(account, "tab3");
		((EditText) page.findViewById(R.id.invite_code_et)).setText("ABCD-1234");
		page.findViewById(R.id.commit).performClick();
		final String refused = page.getString(R.string.AUTH_NO_EXIST_CODE);
		AppHarness.waitFor(() -> {
			// No dialog may exist yet on early polls, hence the null check before reading the
			// message.
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			return dialog != null && refused.equals(shadowOf(dialog).getMessage().toString());
		});
		// The refusal leaves the logged-in user's authorization unchanged at "0".
		assertEquals("0", FusionCode.user.authorization);
	}
}
