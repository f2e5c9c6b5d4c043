/*
 * Covers the share accounts screen. The first test binds the Sina account and checks that its
 * nickname is appended to the tip, then unbinds it from the dialog. The second test drives the
 * Renren sign-in page's WebViewClient by hand: when the page moves on to the token URL, the
 * progress dialog it opened must close.
 */
package com.milelio.syb.ui.activity.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.milelio.syb.AppHarness;
import com.milelio.syb.R;
import com.milelio.syb.SybTestRunner;
import com.milelio.syb.ui.activity.HomeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(SybTestRunner.class)
public class ShareSettingActivityTest {
	@Rule
	public final AppHarness app = new AppHarness();

	/** Settings → share accounts: Sina's sign-in binds its account, shown with its nickname, then unbound. */
	@Test
	public void bindsAndUnbindsAShareAccount() throws Exception {
		HomeActivity home = app.start();
		home.findViewById(R.id.btn_setting).performClick();
		SettingActivity settings = AppHarness.follow(home, SettingActivity.class);
		settings.findViewById(R.id.share_lay).performClick();
		ShareSettingActivity share = AppHarness.follow(settings, ShareSettingActivity.class);
		// Unbound, the label shows the tip alone. Bound, it shows the tip, two spaces and the
		// nickname.
		final TextView sina = (TextView) share.findViewById(R.id.sina_txt);
		final String tip = share.getString(R.string.share_setting_sina_tip);

		// The same row signs in while unbound. Once bound, it opens the dialog that holds the
		// unbind button.
		share.findViewById(R.id.sina_lay).performClick();
		AppHarness.waitFor(() -> (tip + "  新浪读者").equals(sina.getText().toString()));
		share.findViewById(R.id.sina_lay).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.unbind).performClick();
		// There is no wait here, so the label goes back to the tip right on the unbind click.
		assertEquals(tip, sina.getText().toString());
	}

	/** Renren's sign-in page sends the browser on to the token before it finished loading: its progress closes too. */
	@Test
	public void renrensSignInClosesWithItsProgress() throws Exception {
		// The permission is granted before the app starts, before the sign-in page is opened.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET); // as a device grants it
		HomeActivity home = app.start();
		home.findViewById(R.id.btn_setting).performClick();
		SettingActivity settings = AppHarness.follow(home, SettingActivity.class);
		settings.findViewById(R.id.share_lay).performClick();
		ShareSettingActivity share = AppHarness.follow(settings, ShareSettingActivity.class);
		share.findViewById(R.id.renren_lay).performClick();
		// The WebView is reached through the dialog's layout as the first child of the content's
		// first child. A different nesting breaks this cast.
		ViewGroup content = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
		WebView page = (WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
		WebViewClient client = shadowOf(page).getWebViewClient();
		// Starting the first page shows the progress dialog, which is saved before the redirect.
		client.onPageStarted(page, shadowOf(page).getLastLoadedUrl(), null);
		Dialog progress = ShadowDialog.getLatestDialog();
		// The second start reports the token URL while the first page never finished. The saved
		// progress dialog must be hidden afterwards.
		client.onPageStarted(page, "http://graph.renren.com/oauth/login_success.html#access_token=rr-token&expires_in=86400", null);
		assertFalse(progress.isShowing());
	}
}
