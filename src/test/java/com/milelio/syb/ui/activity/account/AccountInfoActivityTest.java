/*
 * Logs in and opens the info page, waiting until it shows the nickname loaded for the account. It
 * then enters a new nickname, phone and birthday and submits them. It clears the nickname and
 * switches tabs away and back, so that the values seen next must come from a fresh read of the
 * server.
 */
package com.milelio.syb.ui.activity.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.EditText;

import com.milelio.syb.AppHarness;
import com.milelio.syb.R;
import com.milelio.syb.SybTestRunner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(SybTestRunner.class)
public class AccountInfoActivityTest {
	@Rule
	public final AppHarness app = new AppHarness();

	/** The account screen's first page: a new nickname, phone and birthday are kept by the server and read back. */
	@Test
	public void changesTheInfoAndReadsItBack() throws Exception {
		AccountActivity account = Accounts.open(Accounts.logIn(app, "info@example.com"));
		final AccountInfoActivity info = (AccountInfoActivity) Accounts.tab(account, "tab1");
		final EditText nick = (EditText) info.findViewById(R.id.edit_nick);
		final EditText birth = (EditText) info.findViewById(R.id.edit_birthday);
		// Waiting for the loaded nickname ensures the page has finished filling in before the test
		// edits it.
		AppHarness.waitFor(() -> "info".equals(nick.getText().toString()));

		nick.setText("小李");
		((EditText) info.findViewById(R.id.edit_tel)).setText("13800000000");
		birth.performClick();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) picker.findViewById(R.id.datepicker)).updateDate(1990, 4, 7);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the dialog's positive-button work write the date into the
		// birthday field before the commit.
		shadowOf(Looper.getMainLooper()).idle();
		info.findViewById(R.id.commit).performClick();
		final String changed = info.getString(R.string.account_change_success);
		// Saving goes through the server, so the success toast is awaited.
		AppHarness.waitFor(() -> changed.equals(ShadowToast.getTextOfLatestToast()));

		// Clearing the nickname means the wait below passes only after the page reloads it.
		nick.setText("");
		Accounts.tab(account, "tab2");
		Accounts.tab(account, "tab1");
		AppHarness.waitFor(() -> "小李".equals(nick.getText().toString()));
		assertEquals("1990-5-7", birth.getText().toString());
		assertEquals("13800000000", ((EditText) info.findViewById(R.id.edit_tel)).getText().toString());
	}
}
