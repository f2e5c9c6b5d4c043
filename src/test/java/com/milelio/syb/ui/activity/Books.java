package com.milelio.syb.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.milelio.syb.AppHarness;
import com.milelio.syb.R;
import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.logic.bookshelf.BookShelfLogic;
import com.milelio.syb.logic.bookshelf.BookShelfManager;
import com.milelio.syb.logic.bookshelf.InstallTask;
import com.milelio.syb.logic.bookshelf.ParseTask;
import com.milelio.syb.logic.model.MyBookNode;
import com.milelio.syb.logic.model.PageFactoryNode;
import com.milelio.syb.util.EncodingDetect;
import com.milelio.syb.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/**
 * The reader tests' books and touches: a store EPUB installed as a download is, a TXT imported from storage, the
 * shelf's open path into BookActivity, and taps on the page and the menu.
 */
public class Books {

	/**
	 * Opens a book on the shelf as a tap does (BookShelf.readBook → BookShelfLogic.loadBook on a thread → message 314)
	 * and builds the reader the shelf starts.
	 */
	public static BookActivity open(HomeActivity home, MyBookNode node) throws Exception {
		LogicFace.isReadingBook = false; // HomeActivity.onResume clears it when the reader closes
		LogicFace.currentActivity = home;
		while (shadowOf(home).getNextStartedActivity() != null) {
			// activities the start opened before
		}
		HomeActivity.bookShelf.readBook(0, node.bookId);
		AppHarness.awaitStart(home);
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(BookActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(BookActivity.class, intent).setup().get();
	}

	/** Taps the right (next) or left (previous) edge of the page; returns the toast it showed, or "". */
	public static String turn(BookActivity reader, boolean next) {
		ShadowToast.reset();
		float x = next ? LogicFace.screenWidth - 20 : 20;
		touch(reader.mPageWidget, x, LogicFace.screenHeight - 40);
		String toast = ShadowToast.getTextOfLatestToast();
		return toast == null ? "" : toast;
	}

	/** Presses a button of the reader's menu. */
	public static void press(BookActivity reader, int id) {
		ShadowToast.reset();
		touch(reader.findViewById(id), 5, 5);
	}

	/** Holds a finger on the page at this height until the long press selects the line there. */
	public static void longPress(BookActivity reader, int y) {
		long t = SystemClock.uptimeMillis();
		int x = LogicFace.screenWidth / 2;
		reader.mPageWidget.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		reader.mPageWidget.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Writes a note in the note screen the reader opened (over the given text when editing) and hands it back. */
	public static void write(BookActivity reader, String before, String text) {
		IntentForResult started = shadowOf(reader).getNextStartedActivityForResult();
		BookselectCommentActivity screen = Robolectric.buildActivity(BookselectCommentActivity.class, started.intent)
				.setup().get();
		EditText edit = (EditText) screen.findViewById(R.id.editText_comment);
		assertEquals(before == null ? "" : before, edit.getText().toString());
		edit.setText(text);
		screen.findViewById(R.id.button_finish).performClick();
		assertTrue(screen.isFinishing());
		shadowOf(reader).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	public static void touch(View view, float x, float y) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Draws the screen as the display does: views place what they draw (a bar its control). */
	public static void frame(Activity activity) {
		View decor = activity.getWindow().getDecorView();
		decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	/** The page as the reader shows it. */
	public static Bitmap page(BookActivity reader) {
		Bitmap page = Bitmap.createBitmap(LogicFace.screenWidth, LogicFace.screenHeight, Bitmap.Config.ARGB_8888);
		reader.mPageWidget.draw(new Canvas(page));
		return page;
	}

	/** The text of the page shown, without indents. */
	public static String text(BookActivity reader) {
		StringBuilder sb = new StringBuilder();
		for (PageFactoryNode line : reader.pagefactory.m_lines) {
			sb.append(line.content.trim().replace("　", ""));
		}
		return sb.toString();
	}

	/** Installs a downloaded store EPUB as the shelf does: InstallTask unzips it, ParseTask writes the content file. */
	public static MyBookNode storeBook(String id) throws Exception {
		MyBookNode node = new MyBookNode();
		node.bookId = id;
		node.bookName = "测试书" + id;
		node.savePath = LogicFace.getInstance().getZipPathById(id);
		node.installPath = LogicFace.getInstance().getInstallPathById(id);
		node.status = MyBookNode.STATUS_DOWNLOAD_FINISH;
		BookShelfLogic.getInstance().addBookToTop(node, 0);
		writeEpub(node.savePath);
		new InstallTask(node, null).runTask();
		new ParseTask(node, null).runTask();
		assertEquals(MyBookNode.STATUS_PARSE_SUCCESS, node.status);
		return node;
	}

	/** An EPUB of two chapters (ids 101 and 102) of a heading and 20 paragraphs each. */
	private static void writeEpub(String path) throws Exception {
		new File(path).getParentFile().mkdirs();
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(path));
		entry(zip, "mimetype", "application/epub+zip");
		entry(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?><container><rootfiles>"
				+ "<rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
		entry(zip, "OEBPS/content.opf", "<?xml version=\"1.0\"?><package version=\"2.0\"><metadata><dc:title>测试书</dc:title>"
				+ "<meta name=\"cover\" content=\"cover\"/></metadata><manifest>"
				+ "<item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>"
				+ "<item id=\"cover\" href=\"cover.png\" media-type=\"image/png\"/>"
				+ "<item id=\"c1\" href=\"c1.html\" media-type=\"application/xhtml+xml\"/>"
				+ "<item id=\"c2\" href=\"c2.html\" media-type=\"application/xhtml+xml\"/></manifest>"
				+ "<spine toc=\"ncx\"><itemref idref=\"c1\"/><itemref idref=\"c2\"/></spine></package>");
		entry(zip, "OEBPS/toc.ncx", "<?xml version=\"1.0\"?><ncx><navMap>"
				+ "<navPoint id=\"n1\"><navLabel><text>第一章 开始</text></navLabel><content src=\"c1.html\" data-chapter=\"101\"/></navPoint>"
				+ "<navPoint id=\"n2\"><navLabel><text>第二章 继续</text></navLabel><content src=\"c2.html\" data-chapter=\"102\"/></navPoint>"
				+ "</navMap></ncx>");
		entry(zip, "OEBPS/cover.png", "");
		entry(zip, "OEBPS/c1.html", chapter("第一章 开始"));
		entry(zip, "OEBPS/c2.html", chapter("第二章 继续"));
		zip.close();
	}

	private static String chapter(String title) {
		StringBuilder sb = new StringBuilder("<html><head><title>t</title></head><body><h1>" + title + "</h1>");
		for (int i = 1; i <= 20; i++) {
			sb.append("<p>").append(title).append("的第").append(i).append("段，这是一段测试文字。</p>");
		}
		return sb.append("</body></html>").toString();
	}

	private static void entry(ZipOutputStream zip, String name, String text) throws Exception {
		zip.putNextEntry(new ZipEntry(name));
		zip.write(text.getBytes(StandardCharsets.UTF_8));
		zip.closeEntry();
	}

	/** Imports an EPUB from storage as HomeActivity does with the file browser's result, and waits until it is parsed. */
	public static MyBookNode localEpub(HomeActivity home) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), "books/本地书.epub");
		writeEpub(file.getPath());
		final String id = BookShelfManager.getInstance().getMinBookId();
		home.onActivityResult(0, 9001, new Intent().putExtra("filepath", file.getPath()));
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return BookShelfManager.getInstance().getMyBookNode(id).status == MyBookNode.STATUS_PARSE_SUCCESS;
			}
		});
		return BookShelfManager.getInstance().getMyBookNode(id);
	}

	/** Imports a UTF-8 TXT from storage as HomeActivity does with the file browser's result. */
	public static MyBookNode localTxt() throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), "books/小说.txt");
		file.getParentFile().mkdirs();
		StringBuilder sb = new StringBuilder();
		for (int i = 1; i <= 60; i++) {
			sb.append("第").append(i).append("行：一段本地文本。\r\n");
		}
		Files.write(file.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
		MyBookNode node = new MyBookNode();
		node.bookId = BookShelfManager.getInstance().getMinBookId();
		node.bookName = "小说";
		node.status = MyBookNode.STATUS_PARSE_SUCCESS;
		node.installPath = file.getPath();
		node.savePath = file.getPath();
		node.encodeType = EncodingDetect.getJavaEncode(file.getPath());
		node.md5 = Util.getFileMD5(file.getPath());
		node.timeStatus = System.currentTimeMillis();
		BookShelfLogic.getInstance().addBookToTop(node, 1);
		return node;
	}
}
