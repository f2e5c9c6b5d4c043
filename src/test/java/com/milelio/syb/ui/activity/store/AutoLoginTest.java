/*
 * Saves a login in the local user table before the app starts, then checks that the store's first
 * page logs in with it. The app must end up logged in with that email, and the account button must
 * show it.
 */
package com.milelio.syb.ui.activity.store;

import static org.junit.Assert.assertEquals;

import android.widget.Button;

import com.milelio.syb.AppHarness;
import com.milelio.syb.R;
import com.milelio.syb.SybTestRunner;
import com.milelio.syb.logic.FusionCode;
import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.logic.user.UserDBHelper;
import com.milelio.syb.logic.user.UserInfo;
import com.milelio.syb.service.database.DBHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(SybTestRunner.class)
public class AutoLoginTest {
	@Rule
	public final AppHarness app = new AppHarness();

	/** The login an earlier session saved: the store's first page logs in with it at start. */
	@Test
	public void logsInAtStartWithTheSavedLogin() throws Exception {
		StoreSteps.register(app, "back@example.com");
		// The saved row is written before app.start(), so it is there when the store's first page
		// comes up.
		LogicFace.db = new DBHelper(RuntimeEnvironment.getApplication());
		UserInfo saved = new UserInfo();
		saved.name = "back@example.com";
		saved.pwd = "secret1";
		new UserDBHelper().addInfo(saved);

		RecommActivity recommend = (RecommActivity) app.start().getLocalActivityManager().getCurrentActivity();
		// The automatic login is answered later, so the test waits for hasLogin before it checks
		// the user and the button.
		AppHarness.waitFor(() -> FusionCode.hasLogin);
		assertEquals("back@example.com", FusionCode.user.email);
		assertEquals("back@example.com", ((Button) recommend.findViewById(R.id.account)).getText().toString());
	}
}
