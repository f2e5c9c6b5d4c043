package com.milelio.syb.ui.activity.more;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.milelio.syb.AppHarness;
import com.milelio.syb.R;
import com.milelio.syb.SybTestRunner;
import com.milelio.syb.ui.activity.HomeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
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
		final TextView sina = (TextView) share.findViewById(R.id.sina_txt);
		final String tip = share.getString(R.string.share_setting_sina_tip);

		share.findViewById(R.id.sina_lay).performClick();
		AppHarness.waitFor(() -> (tip + "  新浪读者").equals(sina.getText().toString()));
		share.findViewById(R.id.sina_lay).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.unbind).performClick();
		assertEquals(tip, sina.getText().toString());
	}
}
