package com.milelio.syb.ui.activity.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.milelio.syb.AppHarness;
import com.milelio.syb.R;
import com.milelio.syb.SybTestRunner;
import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.logic.bookshelf.BookShelfManager;
import com.milelio.syb.logic.model.ListBean;
import com.milelio.syb.logic.model.MyBookNode;
import com.milelio.syb.logic.model.PageFactoryNode;
import com.milelio.syb.ui.activity.BookActivity;
import com.milelio.syb.ui.activity.HomeActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** J17: books a user put on the device's storage, listed by the file browser and imported onto the local shelf. */
@RunWith(SybTestRunner.class)
public class ReActivityTest {
	private final AppHarness app;

	public ReActivityTest() throws Exception {
		app = new AppHarness();
	}

	@After
	public void stop() {
		app.stop();
	}

	@Test
	public void theBrowserImportsTxtInGbkAndUtf8AndAnEpubAndTheGbkTxtOpensAndPages() throws Exception {
		File books = new File(Environment.getExternalStorageDirectory(), "books");
		books.mkdirs();
		write(new File(books, "故事.txt"), "GBK");
		write(new File(books, "日记.txt"), "UTF-8");
		try (InputStream in = new URL("http://epub.library.example:82/book/103/103_ybc_full.epub").openStream()) {
			Files.write(new File(books, "童话.epub").toPath(), in.readAllBytes());
		}
		Files.write(new File(books, "照片.jpg").toPath(), new byte[] { 1 });

		HomeActivity home = app.start();
		ListView shelf = Shelf.open(home);
		assertEquals(Arrays.asList("故事.txt", "日记.txt", "童话.epub"), pick(home, "故事.txt"));
		pick(home, "日记.txt");
		pick(home, "童话.epub");
		final MyBookNode epub = BookShelfManager.getInstance().localBookNodes.get(0);
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return epub.status == MyBookNode.STATUS_PARSE_SUCCESS;
			}
		});
		// the local shelf, newest first; the EPUB took its title from its OPF
		assertEquals(Arrays.asList("四季手记", "日记", "故事"), Shelf.names(shelf));
		assertEquals("UTF-8", BookShelfManager.getInstance().localBookNodes.get(1).encodeType);
		assertEquals("GBK", BookShelfManager.getInstance().localBookNodes.get(2).encodeType);

		BookActivity reader = Shelf.tap(home, shelf, 2, BookActivity.class);
		assertTrue(text(reader).startsWith("第1行：一段GBK编码的本地文本。"));
		touch(reader, LogicFace.screenWidth - 20, LogicFace.screenHeight - 40);
		assertTrue(reader.pagefactory.m_mbBufBegin > 0);
		assertTrue(text(reader).contains("一段GBK编码的本地文本。"));
		assertTrue(!text(reader).startsWith("第1行"));
	}

	/**
	 * The shelf's import button, the "books" folder of the storage's root, then a file and the import's "yes"; the
	 * browser's answer goes back to HomeActivity. Returns the files the folder listed.
	 */
	private static List<String> pick(HomeActivity home, String file) throws Exception {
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
		Shelf.yes();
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

	private static void write(File file, String charset) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (int i = 1; i <= 60; i++) {
			sb.append("第").append(i).append("行：一段").append(charset).append("编码的本地文本。\r\n");
		}
		Files.write(file.toPath(), sb.toString().getBytes(Charset.forName(charset)));
	}

	private static void touch(BookActivity reader, float x, float y) {
		long t = SystemClock.uptimeMillis();
		reader.mPageWidget.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		reader.mPageWidget.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	private static String text(BookActivity reader) {
		StringBuilder sb = new StringBuilder();
		for (PageFactoryNode line : reader.pagefactory.m_lines) {
			sb.append(line.content.trim().replace("　", ""));
		}
		return sb.toString();
	}
}
