package com.milelio.syb.ui.activity.bookshelf;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.ListView;

import com.milelio.syb.R;
import com.milelio.syb.logic.bookshelf.BookShelfLogic;
import com.milelio.syb.logic.bookshelf.BookShelfManager;
import com.milelio.syb.logic.model.ListBean;
import com.milelio.syb.logic.model.MyBookNode;
import com.milelio.syb.ui.activity.HomeActivity;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The shelf as a user works it, for the shelf's tests: HomeActivity's shelf view, its rows and its dialogs. */
public final class Shelf {
	private Shelf() {
	}

	/** The store's "shelf" button, then the shelf's mode button (from the first start's grid to the list): the list. */
	public static ListView open(HomeActivity home) {
		home.findViewById(R.id.btn_shelf).performClick();
		home.findViewById(R.id.button_shelfmode).performClick();
		return (ListView) home.shelf.findViewById(R.id.list_shelves);
	}

	/** The names of the books a shelf view shows, in its order. */
	public static List<String> names(AdapterView<?> view) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			names.add(((MyBookNode) view.getAdapter().getItem(i)).bookName);
		}
		return names;
	}

	/** Starts fetching a store book as the store's download button does (BookShelfLogic.startDownloadTask). */
	public static MyBookNode fetch(String id, String name, String category, String author) {
		BookShelfLogic.getInstance().startDownloadTask(HomeActivity.bookShelf.shelfHandler, id, name, category, author,
				0, 0, "http://epub.library.example:82/img/cover_" + id + ".png", "0");
		return BookShelfManager.getInstance().getMyBookNode(id);
	}

	/** Fetches a store book and waits until it is installed and parsed. */
	public static MyBookNode download(String id, String name, String category, String author) throws Exception {
		MyBookNode node = fetch(id, name, category, author);
		await(node, MyBookNode.STATUS_PARSE_SUCCESS);
		return node;
	}

	/** Waits until the book's status is this one. */
	public static void await(final MyBookNode node, final int status) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return node.status == status;
			}
		});
	}

	/** Runs the main looper, its clock included, until the condition holds (the shelf posts some answers delayed). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + 20000;
		do {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		} while (!condition.call());
	}

	/** The shelf title's panel: the store shelf or the local one. */
	public static void switchTo(HomeActivity home, int button) {
		home.findViewById(R.id.button_mode).performClick();
		HomeActivity.bookShelf.book_SelectWindow.getContentView().findViewById(button).performClick();
	}

	/** A long press on a shelf row: the shelf's delete dialog. */
	public static void longPress(AdapterView<?> view, int row) {
		view.getOnItemLongClickListener().onItemLongClick(view, null, row, 0);
	}

	/** Chooses an item of the latest list dialog, or presses "yes" on the latest confirmation. */
	public static void choose(int item) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void yes() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps a shelf row and builds the activity the tap started (the reader opens after the shelf's 1 s delay). */
	public static <T extends Activity> T tap(HomeActivity home, ListView list, int row, Class<T> type) throws Exception {
		list.performItemClick(null, row, 0);
		long deadline = System.currentTimeMillis() + 20000;
		Intent intent = null;
		while (intent == null && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
			for (Intent next; (next = shadowOf(home).getNextStartedActivity()) != null;) {
				if (next.getComponent().getClassName().equals(type.getName())) {
					intent = next;
				}
			}
		}
		assertNotNull(intent);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * The shelf's import button, the "books" folder in the storage's root, then a file and the import's "yes"; the
	 * browser's answer goes back to HomeActivity. Returns the files the folder listed.
	 */
	public static List<String> importFile(HomeActivity home, String file) throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the button takes one tap a 0.9 s
		home.findViewById(R.id.button_local).performClick();
		Intent request = shadowOf(home).getNextStartedActivity();
		ActivityController<ReActivity> controller = Robolectric.buildActivity(ReActivity.class, request).setup();
		ReActivity browser = controller.get();
		ListView root = (ListView) browser.findViewById(R.id.list);
		root.performItemClick(null, rowOf(root, "books", 0), 0);
		shadowOf(Looper.getMainLooper()).idle();
		ListView folder = (ListView) browser.findViewById(R.id.list_next);
		List<String> names = new ArrayList<String>();
		for (int i = 1; i < folder.getAdapter().getCount(); i++) {
			names.add(((ListBean) folder.getAdapter().getItem(i)).name);
		}
		folder.performItemClick(null, rowOf(folder, file, 1), 0);
		yes();
		assertTrue(browser.isFinishing());
		shadowOf(home).receiveResult(request, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());
		controller.pause().stop().destroy();
		return names;
	}

	private static int rowOf(ListView list, String name, int from) {
		for (int i = from; i < list.getAdapter().getCount(); i++) {
			if (((ListBean) list.getAdapter().getItem(i)).name.equals(name)) {
				return i;
			}
		}
		throw new AssertionError(name + " is not listed");
	}

	public static void writeTxt(File file, String charset, int lines) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (int i = 1; i <= lines; i++) {
			sb.append("第").append(i).append("行：一段").append(charset).append("编码的本地文本。\r\n");
		}
		Files.write(file.toPath(), sb.toString().getBytes(Charset.forName(charset)));
	}
}
