package com.milelio.syb.ui.activity.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Toast;

import com.milelio.syb.R;
import com.milelio.syb.SybTestRunner;
import com.milelio.syb.logic.FusionCode;
import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.stubserver.StoreServer;
import com.milelio.syb.ui.activity.store.book.CommentActivity;
import com.milelio.syb.util.json.JSONObject;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(SybTestRunner.class)
public class LoginDialogTest {
	private StoreServer server;

	@Before
	public void start() throws Exception {
		server = new StoreServer(0, "stubs/server/store-data.json");
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Context ctx = RuntimeEnvironment.getApplication();
		ctx.getSharedPreferences("syb", Context.MODE_PRIVATE).edit().putBoolean("isFirst", false).commit();
		LogicFace.getInstance().init(ctx);
		server.store.handle("User", "doRegister",
				new JSONObject().put("user_name", "li@example.com").put("pwd", "secret1"), null);
	}

	@After
	public void stop() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop();
	}

	/** From the comments screen, not logged in: its edit button opens the login dialog. */
	@Test
	public void logsTheUserInAndAWrongPasswordShowsItsMessage() throws Exception {
		final CommentActivity activity = Robolectric.buildActivity(CommentActivity.class,
				new Intent().putExtra("id", "101")).setup().get();
		LogicFace.myToast = Toast.makeText(activity, "", Toast.LENGTH_SHORT);

		logIn(activity, "li@example.com", "secret2");
		final String wrong = activity.getString(R.string.login_pwd_error);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return wrong.equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertFalse(FusionCode.hasLogin);
		assertNull(LogicFace.user_info);

		logIn(activity, "li@example.com", "secret1");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return FusionCode.hasLogin;
			}
		});
		assertEquals("li@example.com", FusionCode.user.email);
		assertEquals(activity.getString(R.string.login_success), ShadowToast.getTextOfLatestToast());
		assertEquals("li@example.com", LogicFace.user_info.name);
	}

	private static void logIn(CommentActivity activity, String name, String pwd) {
		activity.findViewById(R.id.edit).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edit_account)).setText(name);
		((EditText) dialog.findViewById(R.id.edit_pwd)).setText(pwd);
		dialog.findViewById(R.id.yes).performClick();
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}
}
