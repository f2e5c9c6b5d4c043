package com.milelio.syb.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.milelio.syb.R;
import com.milelio.syb.SybTestRunner;
import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.logic.bookshelf.BookShelfLogic;
import com.milelio.syb.logic.bookshelf.BookShelfManager;
import com.milelio.syb.logic.bookshelf.InstallTask;
import com.milelio.syb.logic.bookshelf.ParseTask;
import com.milelio.syb.logic.model.MyBookNode;
import com.milelio.syb.logic.model.PageFactoryNode;
import com.milelio.syb.logic.upload.UploadDBHelper;
import com.milelio.syb.util.EncodingDetect;
import com.milelio.syb.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The reader opened the way the shelf opens it: BookShelf.readBook → BookShelfLogic.loadBook on a thread → message
 * 314 → BookActivity.
 */
@RunWith(SybTestRunner.class)
public class BookActivityTest {
	private HomeActivity home;

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Context ctx = RuntimeEnvironment.getApplication();
		ctx.getSharedPreferences("syb", Context.MODE_PRIVATE).edit().putBoolean("isFirst", false).commit();
		LogicFace.getInstance().init(ctx);
		LogicFace.myToast = Toast.makeText(ctx, "", Toast.LENGTH_SHORT);
		LogicFace.doStart = true;
		home = Robolectric.buildActivity(HomeActivity.class).create().get();
	}

	/** A store EPUB, installed and parsed as a download is (its content file a7-encoded), pages forward to its last page and back. */
	@Test
	public void aStoreEpubPagesToTheEndAndBack() throws Exception {
		BookActivity reader = open(installStoreBook("301"));
		assertEquals(0, reader.pagefactory.m_mbBufBegin);
		assertTrue(text(reader).contains("第一章 开始"));
		assertTrue(pageThrough(reader).endsWith("第二章 继续的第20段，这是一段测试文字。"));
	}

	/** A local TXT pages through, and the page it was closed on comes back when it is opened again. */
	@Test
	public void aLocalTxtPagesAndReopensWhereItWasClosed() throws Exception {
		MyBookNode node = importTxt();
		BookActivity reader = open(node);
		assertTrue(text(reader).startsWith("第1行"));
		assertTrue(pageThrough(reader).endsWith("第60行：一段本地文本。"));
		turn(reader, true);
		turn(reader, true);
		int position = reader.pagefactory.m_mbBufBegin;
		String page = text(reader);
		press(reader, R.id.imageButton_back);
		assertTrue(reader.isFinishing());
		int saved = -1;
		for (MyBookNode row : new UploadDBHelper().getAllTaskByUserId()) {
			if (row.bookId.equals(node.bookId)) {
				saved = row.currentPageStart;
			}
		}
		assertEquals(position, saved);

		BookActivity again = open(node);
		assertEquals(position, again.pagefactory.m_mbBufBegin);
		assertEquals(page, text(again));
	}

	/** A bookmark added on a page is listed by the chapter screen's bookmark tab, and its row jumps back to it. */
	@Test
	public void aBookmarkIsListedAndJumpsBack() throws Exception {
		BookActivity reader = open(installStoreBook("302"));
		turn(reader, true);
		turn(reader, true);
		int marked = reader.pagefactory.m_mbBufBegin;
		press(reader, R.id.imageButton_bookmark);
		assertEquals(reader.getString(R.string.bookmark_add_success), ShadowToast.getTextOfLatestToast());
		press(reader, R.id.imageButton_bookmark);
		assertEquals(reader.getString(R.string.bookmark_exist), ShadowToast.getTextOfLatestToast());
		turn(reader, false);
		turn(reader, false);
		assertEquals(0, reader.pagefactory.m_mbBufBegin);

		press(reader, R.id.imageButton_chapter);
		Intent chapters = shadowOf(reader).getNextStartedActivity();
		assertEquals(CFTabActivity.class.getName(), chapters.getComponent().getClassName());
		Robolectric.buildActivity(CFTabActivity.class, chapters).setup();
		// Robolectric's LocalActivityManager starts no tab activities: the bookmark tab is built with the extras
		// CFTabActivity hands it (the chapter screen's own).
		BookmarkActivity bookmarks = Robolectric.buildActivity(BookmarkActivity.class,
				new Intent(reader, BookmarkActivity.class).putExtras(chapters)).setup().get();
		ListView list = (ListView) bookmarks.findViewById(R.id.list_chapter);
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(marked, reader.pagefactory.m_mbBufBegin);
	}

	/** Opens a book on the shelf as a tap does, and builds the reader the shelf starts. */
	private BookActivity open(MyBookNode node) throws Exception {
		LogicFace.isReadingBook = false; // HomeActivity.onResume clears it when the reader closes
		LogicFace.currentActivity = home;
		HomeActivity.bookShelf.readBook(0, node.bookId);
		long deadline = System.currentTimeMillis() + 10000;
		while (shadowOf(home).peekNextStartedActivity() == null && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
		}
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertNotNull(intent);
		return Robolectric.buildActivity(BookActivity.class, intent).setup().get();
	}

	/**
	 * Turns forward until the last-page message, then back until the first-page message, over at least three pages;
	 * returns the last page's text.
	 */
	private static String pageThrough(BookActivity reader) {
		int pages = 1;
		while (!turn(reader, true).equals(reader.getString(R.string.lastpage))) {
			pages++;
			assertTrue(pages < 50);
		}
		assertTrue(pages >= 3);
		String last = text(reader);
		for (int i = 1; i < pages; i++) {
			assertEquals("", turn(reader, false));
		}
		assertEquals(0, reader.pagefactory.m_mbBufBegin);
		assertEquals(reader.getString(R.string.firstpage), turn(reader, false));
		return last;
	}

	/** Taps the right (next) or left (previous) edge of the page; returns the toast it showed, or "". */
	private static String turn(BookActivity reader, boolean next) {
		ShadowToast.reset();
		float x = next ? LogicFace.screenWidth - 20 : 20;
		touch(reader.mPageWidget, x, LogicFace.screenHeight - 40);
		String toast = ShadowToast.getTextOfLatestToast();
		return toast == null ? "" : toast;
	}

	private static void press(BookActivity reader, int id) {
		ShadowToast.reset();
		touch(reader.findViewById(id), 5, 5);
	}

	private static void touch(View view, float x, float y) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	private static String text(BookActivity reader) {
		StringBuilder sb = new StringBuilder();
		for (PageFactoryNode line : reader.pagefactory.m_lines) {
			sb.append(line.content.trim().replace("　", ""));
		}
		return sb.toString();
	}

	/** Installs a downloaded store EPUB as the shelf does: InstallTask unzips it, ParseTask writes the content file. */
	private static MyBookNode installStoreBook(String id) throws Exception {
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

	/** Imports a UTF-8 TXT from storage as HomeActivity does with the file browser's result. */
	private static MyBookNode importTxt() throws Exception {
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
