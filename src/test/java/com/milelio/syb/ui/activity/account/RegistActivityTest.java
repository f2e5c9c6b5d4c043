/*
 * Registers a name from the store's account button by way of the login dialog, the register screen
 * and the agreement box. It then checks that the app is logged in as that name, that the button
 * shows it, and that registration hands over to the account screen. After logging out through the
 * account dialog's exit, registering the same name again must bring the "user exists" toast.
 */
package com.milelio.syb.ui.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.milelio.syb.AppHarness;
import com.milelio.syb.R;
import com.milelio.syb.SybTestRunner;
import com.milelio.syb.logic.FusionCode;
import com.milelio.syb.ui.activity.HomeActivity;
import com.milelio.syb.ui.activity.store.RecommActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(SybTestRunner.class)
public class RegistActivityTest {
	@Rule
	public final AppHarness app = new AppHarness();

	/** The store's account button → login dialog → register: logged in as the new name; logged out, the same name is refused. */
	@Test
	public void registersANewNameAndRefusesItAgain() throws Exception {
		HomeActivity home = app.start();
		RecommActivity recommend = (RecommActivity) home.getLocalActivityManager().getCurrentActivity();
		final RegistActivity first = register(recommend, "new@example.com");
		// Registration completes after a server reply, so the login flag is polled.
		AppHarness.waitFor(() -> FusionCode.hasLogin);
		assertEquals("new@example.com", FusionCode.user.email);
		assertEquals("new@example.com", ((Button) recommend.findViewById(R.id.account)).getText().toString());
		assertTrue(first.isFinishing());
		// After registration the account screen is the next activity started from the register
		// page.
		AppHarness.follow(first, AccountActivity.class);

		recommend.findViewById(R.id.account).performClick();
		// With a user logged in, the account button's dialog offers exit, which clears the login
		// flag at once.
		ShadowDialog.getLatestDialog().findViewById(R.id.exit).performClick();
		assertFalse(FusionCode.hasLogin);
		final RegistActivity again = register(recommend, "new@example.com");
		final String exists = again.getString(R.string.user_exist);
		// The server refuses the duplicate name, which the register page reports as a toast.
		AppHarness.waitFor(() -> exists.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * The login dialog's "no" control leads to the register page; both password fields get the
	 * same value and the agreement box is checked before submitting.
	 */
	private static RegistActivity register(RecommActivity recommend, String name) {
		recommend.findViewById(R.id.account).performClick();
		Dialog login = ShadowDialog.getLatestDialog();
		login.findViewById(R.id.no).performClick();
		RegistActivity regist = AppHarness.follow(recommend, RegistActivity.class);
		((EditText) regist.findViewById(R.id.edit_name)).setText(name);
		((EditText) regist.findViewById(R.id.edit_pwd)).setText("secret1");
		((EditText) regist.findViewById(R.id.re_edit_pwd)).setText("secret1");
		((CheckBox) regist.findViewById(R.id.agree)).setChecked(true);
		regist.findViewById(R.id.regist).performClick();
		// The page is returned at once; callers wait for the outcome themselves.
		return regist;
	}
}
