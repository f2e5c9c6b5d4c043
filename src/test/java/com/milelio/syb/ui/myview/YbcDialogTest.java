/*
 * Follows the OA sign-on path from the login dialog. The OA button opens a dialog whose web view
 * loads the sign-on page. The test plays the browser's part: it requests that page itself and
 * hands the redirect it gets back to the web view's client. The app then finishes the login, and
 * the checks read the logged-in user and the token it stored.
 */
package com.milelio.syb.ui.myview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.webkit.WebView;

import com.milelio.syb.AppHarness;
import com.milelio.syb.R;
import com.milelio.syb.SybTestRunner;
import com.milelio.syb.logic.FusionCode;
import com.milelio.syb.ui.activity.store.RecommActivity;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

@RunWith(SybTestRunner.class)
public class YbcDialogTest {
	@Rule
	public final AppHarness app = new AppHarness();

	/** The login dialog's OA button: the sign-on page's redirect → token → user info → User/doYbcLogin. */
	@Test
	public void logsInThroughTheOaSignOn() throws Exception {
		RecommActivity recommend = (RecommActivity) app.start().getLocalActivityManager().getCurrentActivity();
		recommend.findViewById(R.id.account).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ybc_login).performClick();
		Dialog ybc = ShadowDialog.getLatestDialog();
		WebView page = (WebView) ybc.findViewById(R.id.web_ybc);

		// the user signs in on the page the dialog shows; the page sends the browser to the app's redirect
		HttpURLConnection signIn = (HttpURLConnection) new URL(shadowOf(page).getLastLoadedUrl() + "&login=oa-reader")
				.openConnection();
		// Redirects are not followed, so the Location header can be read and handed to the web
		// view client.
		signIn.setInstanceFollowRedirects(false);
		String redirect = signIn.getHeaderField("Location");
		// Only onPageStarted is called. The login then depends on the app's client picking up the
		// redirect there.
		shadowOf(page).getWebViewClient().onPageStarted(page, redirect, null);

		AppHarness.waitFor(() -> FusionCode.hasLogin);
		assertEquals("oa-reader", FusionCode.user.nickname);
		// This path yields an empty mobile number rather than a missing one.
		assertEquals("", FusionCode.user.mobile);
		// Only the token's first two characters are compared.
		assertEquals("tk", recommend.getSharedPreferences("oa", Context.MODE_PRIVATE).getString("token", "").substring(0, 2));
	}
}
