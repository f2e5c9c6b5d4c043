package com.milelio.syb.ui.activity;

import static com.milelio.syb.ui.activity.Books.localTxt;
import static com.milelio.syb.ui.activity.Books.open;
import static com.milelio.syb.ui.activity.Books.press;
import static com.milelio.syb.ui.activity.Books.storeBook;
import static com.milelio.syb.ui.activity.Books.text;
import static com.milelio.syb.ui.activity.Books.turn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TabHost;

import com.milelio.syb.AppHarness;
import com.milelio.syb.R;
import com.milelio.syb.SybTestRunner;
import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.logic.bookshelf.BookShelfManager;
import com.milelio.syb.logic.model.MyBookNode;
import com.milelio.syb.logic.upload.UploadDBHelper;
import com.milelio.syb.util.EncodingDetect;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The reader opened the way the shelf opens it: BookShelf.readBook → BookShelfLogic.loadBook on a thread → message
 * 314 → BookActivity.
 */
@RunWith(SybTestRunner.class)
public class BookActivityTest {
	@Rule
	public final AppHarness app = new AppHarness();
	private HomeActivity home;

	@Before
	public void setUp() throws Exception {
		home = app.start();
		// the shelf's local books stay in memory from an earlier test, while the database is new, so localTxt's id would clash
		BookShelfManager.getInstance().localBookNodes.clear();
	}

	/** A store EPUB, installed and parsed as a download is (its content file a7-encoded), pages forward to its last page and back. */
	@Test
	public void aStoreEpubPagesToTheEndAndBack() throws Exception {
		BookActivity reader = open(home, storeBook("301"));
		assertEquals(0, reader.pagefactory.m_mbBufBegin);
		assertTrue(text(reader).contains("第一章 开始"));
		assertTrue(pageThrough(reader).endsWith("第二章 继续的第20段，这是一段测试文字。"));
	}

	/** A local TXT pages through, and the page it was closed on comes back when it is opened again. */
	@Test
	public void aLocalTxtPagesAndReopensWhereItWasClosed() throws Exception {
		MyBookNode node = localTxt();
		BookActivity reader = open(home, node);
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

		BookActivity again = open(home, node);
		assertEquals(position, again.pagefactory.m_mbBufBegin);
		assertEquals(page, text(again));
	}

	/** A UTF-16LE TXT keeps its lines whole where a character's low byte is 0x0a, as in 上 (U+4E0A). */
	@Test
	public void aUtf16leTxtIsNotCutAtACharacterEndingIn0x0a() throws Exception {
		MyBookNode node = localTxt();
		Files.write(Paths.get(node.installPath), "\uFEFF第1行：上面一段。\r\n第2行：又一段。\r\n".getBytes(StandardCharsets.UTF_16LE));
		node.encodeType = EncodingDetect.getJavaEncode(node.installPath);
		BookActivity reader = open(home, node);
		assertEquals("第1行：上面一段。", reader.pagefactory.m_lines.get(0).content);
		assertEquals("第2行：又一段。", reader.pagefactory.m_lines.get(1).content);
	}

	/** A TXT whose last paragraph has no line end and runs over a page goes on on the next page where it broke off. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aLastParagraphWithoutLineEndGoesOnOnTheNextPage() throws Exception {
		MyBookNode node = localTxt();
		StringBuilder last = new StringBuilder();
		for (int i = 0; i < 100; i++) {
			last.append("一二三四五六七八九十");
		}
		Files.write(Paths.get(node.installPath), ("第1行。\r\n" + last).getBytes(StandardCharsets.UTF_8));
		BookActivity reader = open(home, node);
		String first = text(reader);
		turn(reader, true);
		assertTrue(("第1行。" + last).startsWith(first + text(reader)));
	}

	/** A bookmark added on a page is listed by the chapter screen's bookmark tab, and its row jumps back to it. */
	@Test
	public void aBookmarkIsListedAndJumpsBack() throws Exception {
		BookActivity reader = open(home, storeBook("302"));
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
		CFTabActivity tabs = AppHarness.follow(reader, CFTabActivity.class);
		((TabHost) tabs.findViewById(R.id.tabhost_cf)).getTabWidget().getChildTabViewAt(1).performClick();
		Activity bookmarks = tabs.getLocalActivityManager().getCurrentActivity();
		ListView list = (ListView) bookmarks.findViewById(R.id.list_chapter);
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(marked, reader.pagefactory.m_mbBufBegin);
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
}
