/*
 * Drives the local shelf through a registered user's login and a cloud sync. It then checks the
 * upload, and a shelf-wide delete, against the store's "doShareBook" list. Two text files go into
 * the "books" folder before the app starts; one is imported before the login and one after, so the
 * sync must send both. Uploads, the delete offer and the cloud removal all answer asynchronously,
 * so each check polls with Shelf.waitFor, which runs the main looper until its condition holds.
 */
package com.milelio.syb.ui.activity.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.milelio.syb.AppHarness;
import com.milelio.syb.R;
import com.milelio.syb.SybTestRunner;
import com.milelio.syb.logic.FusionCode;
import com.milelio.syb.logic.bookshelf.BookShelfManager;
import com.milelio.syb.logic.model.MyBookNode;
import com.milelio.syb.ui.activity.HomeActivity;
import com.milelio.syb.ui.activity.store.StoreSteps;
import com.milelio.syb.util.json.JSONArray;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Local books uploaded to the cloud, and removed there when the shelf deletes them. */
@RunWith(SybTestRunner.class)
public class BookShelfCloudTest {
	@Rule
	public final AppHarness app = new AppHarness();

	@Test
	public void uploadedTxtsAreInTheCloudListAndDeletingAllLocalBooksOffersToRemoveThemThere() throws Exception {
		StoreSteps.register(app, "li@example.com");
		File books = new File(Environment.getExternalStorageDirectory(), "books");
		books.mkdirs();
		Shelf.writeTxt(new File(books, "短篇.txt"), "UTF-8", 30); // one fragment
		Shelf.writeTxt(new File(books, "长篇.txt"), "UTF-8", 3000); // about 120 KB: three 50 KB fragments
		HomeActivity home = app.start();
		ListView shelf = Shelf.open(home);
		Shelf.importFile(home, "短篇.txt");
		// the local shelf offers the login that syncs local books to the cloud
		ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
		StoreSteps.logIn("li@example.com");
		Shelf.importFile(home, "长篇.txt");
		Shelf.switchTo(home, R.id.btn_store_mode);
		// Switching to the store panel and back brings the local panel up again, and that is when
		// it shows the cloud-list offer accepted below.
		Shelf.switchTo(home, R.id.btn_local_mode);
		// now it offers the cloud's list, which also uploads the books not there yet
		ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
		final View importButton = home.findViewById(R.id.button_local); // hidden while the books go up
		Shelf.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// Waiting for the import button as well as the count keeps the checks below from
				// running while the shelf still shows the upload as under way.
				return cloudList().length() == 2 && importButton.getVisibility() == View.VISIBLE;
			}
		});
		Map<String, String> cloud = new HashMap<String, String>();
		JSONArray list = cloudList();
		// Reads exactly two entries, the count waited for above, and maps each transaction id to
		// its file name so every local book can look up its own upload.
		for (int i = 0; i < 2; i++) {
			cloud.put(list.getJSONObject(i).getString("transaction_id"), list.getJSONObject(i).getString("filename"));
		}
		for (MyBookNode book : BookShelfManager.getInstance().localBookNodes) {
			// A local book's name has no extension, so "短篇" must match the cloud file "短篇.txt".
			assertEquals(book.bookName + ".txt", cloud.get(book.transaction_id));
			assertEquals(FusionCode.use_id, book.user_id);
		}

		Shelf.longPress(shelf, 0);
		Shelf.choose(1); // delete all
		Shelf.yes();
		final String offer = home.getString(R.string.tip_bookshelf_delete_cloud);
		Shelf.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return offer.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
			}
		});
		// The shelf is already empty while the cloud offer is still open, so the local delete does
		// not wait for the user's answer.
		assertEquals(0, shelf.getAdapter().getCount());
		Shelf.yes(); // delete in the cloud too
		Shelf.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return cloudList().length() == 0;
			}
		});
	}

	/**
	 * Asks the store server anew on each call, so every poll sees the current cloud state; the map
	 * and both waits read the "list" array of its reply.
	 */
	private JSONArray cloudList() throws Exception {
		return StoreSteps.call(app, "Book", "doShareBook", "action", "DL", "user_id", FusionCode.use_id).getJSONArray("list");
	}
}
