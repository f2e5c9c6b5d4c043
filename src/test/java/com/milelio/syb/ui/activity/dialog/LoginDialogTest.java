/*
 * Registers an account before each test, then drives the login dialog from the comments screen. A
 * wrong password must leave the user logged out, with only the error toast to show for it. A
 * correct login must fill FusionCode.user and LogicFace.user_info.
 */
package com.milelio.syb.ui.activity.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Toast;

import com.milelio.syb.AppHarness;
import com.milelio.syb.R;
import com.milelio.syb.SybTestRunner;
import com.milelio.syb.logic.FusionCode;
import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.ui.activity.store.StoreSteps;
import com.milelio.syb.ui.activity.store.book.CommentActivity;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(SybTestRunner.class)
public class LoginDialogTest {
	@Rule
	public final AppHarness app = new AppHarness();

	@Before
	public void start() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		// The "isFirst" flag is stored as false before LogicFace.init runs, so init runs as it
		// does on a later launch, not the first one.
		ctx.getSharedPreferences("syb", Context.MODE_PRIVATE).edit().putBoolean("isFirst", false).commit();
		LogicFace.getInstance().init(ctx);
		StoreSteps.register(app, "li@example.com");
	}

	/** From the comments screen, not logged in: its edit button opens the login dialog. */
	@Test
	public void logsTheUserInAndAWrongPasswordShowsItsMessage() throws Exception {
		final CommentActivity activity = Robolectric.buildActivity(CommentActivity.class,
				new Intent().putExtra("id", "101")).setup().get();
		// A toast of this activity goes into LogicFace.myToast before any message shows; the
		// checks below read the text of the latest toast.
		LogicFace.myToast = Toast.makeText(activity, "", Toast.LENGTH_SHORT);

		activity.findViewById(R.id.edit).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edit_account)).setText("li@example.com");
		((EditText) dialog.findViewById(R.id.edit_pwd)).setText("secret2");
		dialog.findViewById(R.id.yes).performClick();
		final String wrong = activity.getString(R.string.login_pwd_error);
		// The server's answer arrives asynchronously, so the test polls until the toast shows that
		// message.
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return wrong.equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertFalse(FusionCode.hasLogin);
		assertNull(LogicFace.user_info);

		// This time the login starts from the same edit button, with the right password.
		StoreSteps.logIn(activity.findViewById(R.id.edit), "li@example.com");
		assertEquals("li@example.com", FusionCode.user.email);
		assertEquals(activity.getString(R.string.login_success), ShadowToast.getTextOfLatestToast());
		assertEquals("li@example.com", LogicFace.user_info.name);
	}
}
