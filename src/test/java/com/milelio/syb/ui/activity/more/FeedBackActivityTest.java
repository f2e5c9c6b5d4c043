/*
 * Opens feedback from the home screen's settings and checks both outcomes of the send button.
 * Whitespace-only text gets the error toast at once. Real text is sent, the screen finishes, and
 * the success toast is the latest one.
 */
package com.milelio.syb.ui.activity.more;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.milelio.syb.AppHarness;
import com.milelio.syb.R;
import com.milelio.syb.SybTestRunner;
import com.milelio.syb.ui.activity.HomeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

@RunWith(SybTestRunner.class)
public class FeedBackActivityTest {
	@Rule
	public final AppHarness app = new AppHarness();

	/** Settings → feedback: blank text is refused on the spot, text is sent and the screen closes. */
	@Test
	public void refusesBlankTextAndSendsText() throws Exception {
		HomeActivity home = app.start();
		home.findViewById(R.id.btn_setting).performClick();
		SettingActivity settings = AppHarness.follow(home, SettingActivity.class);
		settings.findViewById(R.id.other_middle_one_lay).performClick();
		final FeedBackActivity feedback = AppHarness.follow(settings, FeedBackActivity.class);
		EditText text = (EditText) feedback.findViewById(R.id.edit_msg);

		// Three spaces count as blank. The error toast is checked with no wait, so the refusal
		// happens on the click itself.
		text.setText("   ");
		feedback.findViewById(R.id.btn_send).performClick();
		assertEquals(feedback.getString(R.string.feed_back_error), ShadowToast.getTextOfLatestToast());
		text.setText("希望多一些历史书");
		feedback.findViewById(R.id.btn_send).performClick();
		// Sending is answered later, so the test waits for the screen to finish before it reads
		// the success toast.
		AppHarness.waitFor(() -> feedback.isFinishing());
		assertEquals(feedback.getString(R.string.send_message_success), ShadowToast.getTextOfLatestToast());
	}
}
