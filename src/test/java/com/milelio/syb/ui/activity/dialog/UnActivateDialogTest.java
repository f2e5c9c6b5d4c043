/*
 * Checks that an account the server has not activated cannot log in from the store's first page,
 * and that the dialog shown instead resends the activation mail. The test fills the login dialog,
 * waits for UnActivateDialog, presses its confirm button, then waits for the success toast.
 */
package com.milelio.syb.ui.activity.dialog;

import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.widget.EditText;

import com.milelio.syb.AppHarness;
import com.milelio.syb.R;
import com.milelio.syb.SybTestRunner;
import com.milelio.syb.logic.FusionCode;
import com.milelio.syb.ui.activity.store.RecommActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(SybTestRunner.class)
public class UnActivateDialogTest {
	@Rule
	public final AppHarness app = new AppHarness();

	/** An account not yet activated (the server's seed) can't log in; the dialog that says so resends the mail. */
	@Test
	public void resendsTheActivationMail() throws Exception {
		// The current activity of the home screen's local activity manager is the store's first
		// page, so the cast holds only while that tab is current.
		RecommActivity recommend = (RecommActivity) app.start().getLocalActivityManager().getCurrentActivity();
		recommend.findViewById(R.id.account).performClick();
		Dialog login = ShadowDialog.getLatestDialog();
		((EditText) login.findViewById(R.id.edit_account)).setText("wait@example.com");
		((EditText) login.findViewById(R.id.edit_pwd)).setText("secret1");
		login.findViewById(R.id.yes).performClick();
		// The login is answered later, so the test waits until the newest dialog is the
		// UnActivateDialog before going on.
		AppHarness.waitFor(() -> ShadowDialog.getLatestDialog() instanceof UnActivateDialog);

		// The newest dialog is now the UnActivateDialog, so this presses its yes button, not the
		// login dialog's.
		ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
		final String sent = recommend.getString(R.string.account_email_success);
		AppHarness.waitFor(() -> sent.equals(ShadowToast.getTextOfLatestToast()));
		// Resending the mail does not log the account in.
		assertFalse(FusionCode.hasLogin);
	}
}
