/*
 * Logs in through the login dialog's third-party button. The test finds the WebView in the
 * dialog's view tree and reports to its client that a Renren success URL with an access token has
 * started loading. It then waits for the login flag and checks the nickname and the stored
 * third-party record.
 */
package com.milelio.syb.ui.activity.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.milelio.syb.AppHarness;
import com.milelio.syb.R;
import com.milelio.syb.SybTestRunner;
import com.milelio.syb.logic.FusionCode;
import com.milelio.syb.logic.user.ThiPartyDBHelper;
import com.milelio.syb.ui.activity.store.RecommActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(SybTestRunner.class)
public class ThirdPartyLoginTest {
	@Rule
	public final AppHarness app = new AppHarness();

	/** The login dialog's Renren button: renren's page hands back a token, the app logs in with that account. */
	@Test
	public void logsInWithARenrenAccount() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET); // as a device grants it
		RecommActivity recommend = (RecommActivity) app.start().getLocalActivityManager().getCurrentActivity();
		recommend.findViewById(R.id.account).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.third).performClick();
		WebView page = webView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		shadowOf(page).getWebViewClient().onPageStarted(page,
				"http://graph.renren.com/oauth/login_success.html#access_token=rr-token&expires_in=86400", null);
		AppHarness.waitFor(() -> FusionCode.hasLogin);
		assertEquals("人人读者", FusionCode.user.nickname);
		// The stored third-party record's from field must read 3 after this login.
		assertEquals(3, new ThiPartyDBHelper().getInfo().from);
	}

	/**
	 * Searches the view tree depth first and returns the first WebView it finds, or null when the
	 * tree has none.
	 */
	private static WebView webView(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		// The loop condition checks for a ViewGroup before every child access, so a plain view
		// ends the search at once.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			WebView found = webView(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
