package com.milelio.syb.ui.activity.bookshelf;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.view.View;

import com.milelio.syb.AppHarness;
import com.milelio.syb.R;
import com.milelio.syb.SybTestRunner;
import com.milelio.syb.logic.FusionCode;
import com.milelio.syb.ui.activity.HomeActivity;
import com.milelio.syb.ui.activity.more.SettingActivity;
import com.milelio.syb.ui.activity.store.StoreSteps;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

/** After a logout, local books go up to the cloud once the user is logged in again, also while another screen shows. */
@RunWith(SybTestRunner.class)
public class BookShelfUploadTest {
	@Rule
	public final AppHarness app = new AppHarness();

	@Test
	public void afterLoggingOutAndInAgainAllBooksGoUpWhileTheSettingsAreOpen() throws Exception {
		StoreSteps.register(app, "li@example.com");
		File books = new File(Environment.getExternalStorageDirectory(), "books");
		books.mkdirs();
		Shelf.writeTxt(new File(books, "短篇.txt"), "UTF-8", 30);
		Shelf.writeTxt(new File(books, "散文.txt"), "UTF-8", 40);
		HomeActivity home = app.start();
		Shelf.open(home);
		Shelf.importFile(home, "短篇.txt");
		ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
		StoreSteps.logIn("li@example.com");
		Shelf.importFile(home, "散文.txt");
		// out in the settings, and in again
		home.findViewById(R.id.btn_setting).performClick();
		SettingActivity settings = AppHarness.follow(home, SettingActivity.class);
		settings.findViewById(R.id.login_lay).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.exit).performClick();
		settings.findViewById(R.id.login_lay).performClick();
		shadowOf(home).receiveResult(settings.getIntent(), shadowOf(settings).getResultCode(), null);
		StoreSteps.logIn("li@example.com");
		Shelf.switchTo(home, R.id.btn_store_mode);
		Shelf.switchTo(home, R.id.btn_local_mode);
		// the shelf offers the cloud's list; the user is in the settings again while the books go up
		Dialog offer = ShadowDialog.getLatestDialog();
		home.findViewById(R.id.btn_setting).performClick();
		AppHarness.follow(home, SettingActivity.class);
		offer.findViewById(R.id.yes).performClick();
		final View importButton = home.findViewById(R.id.button_local); // hidden while the books go up
		Shelf.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return StoreSteps.call(app, "Book", "doShareBook", "action", "DL", "user_id", FusionCode.use_id)
						.getJSONArray("list").length() == 2 && importButton.getVisibility() == View.VISIBLE;
			}
		});
		// the shelf is refreshed with the cloud's list after the last book: that reply comes last
		final long end = System.currentTimeMillis() + 2000;
		Shelf.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return System.currentTimeMillis() > end;
			}
		});
	}
}
