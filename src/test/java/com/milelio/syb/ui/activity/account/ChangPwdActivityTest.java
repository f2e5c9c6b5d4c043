/*
 * Logs in, opens the password tab and submits a change twice, first with a wrong old password and
 * then with the right one. Each attempt waits for its toast. Finally the server's login call
 * itself must accept the new password "secret2".
 */
package com.milelio.syb.ui.activity.account;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.milelio.syb.AppHarness;
import com.milelio.syb.R;
import com.milelio.syb.SybTestRunner;
import com.milelio.syb.util.json.JSONObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

@RunWith(SybTestRunner.class)
public class ChangPwdActivityTest {
	@Rule
	public final AppHarness app = new AppHarness();

	/** The account screen's password page: a wrong old password is refused, the right one changes it. */
	@Test
	public void refusesAWrongOldPasswordAndChangesWithTheRightOne() throws Exception {
		AccountActivity account = Accounts.open(Accounts.logIn(app, "pwd@example.com"));
		ChangPwdActivity page = (ChangPwdActivity) Accounts.tab(account, "tab2");
		// "secret9" is not the account's password, so the failure toast is expected.
		change(page, "secret9", R.string.pwd_modify_fail);
		change(page, "secret1", R.string.pwd_modify_success);
		// A direct server login with the new password must return result "1000", the value this
		// test expects on success.
		assertEquals("1000", app.server.store.handle("User", "doLogin",
				new JSONObject().put("user_name", "pwd@example.com").put("pwd", "secret2"), null).getString("result"));
	}

	/**
	 * Only the old password varies between calls; the new one and its repeat are always "secret2".
	 */
	private static void change(ChangPwdActivity page, String old, int answer) throws Exception {
		((EditText) page.findViewById(R.id.edit_one)).setText(old);
		((EditText) page.findViewById(R.id.edit_two)).setText("secret2");
		((EditText) page.findViewById(R.id.edit_three)).setText("secret2");
		page.findViewById(R.id.commit).performClick();
		final String text = page.getString(answer);
		// The answer arrives after a server round trip, so the toast text is polled for.
		AppHarness.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}
}
