/*
 * Writes a GBK text, a UTF-8 text, an EPUB fetched from the book server and a one-byte JPEG into
 * the storage's "books" folder, then imports the three books through the file browser. It checks
 * that the browser lists only the book files, the shelf's order and the encoding found for each
 * text. It also checks that the GBK book opens in the reader and turns a page.
 */
package com.milelio.syb.ui.activity.bookshelf;

import static com.milelio.syb.ui.activity.Books.text;
import static com.milelio.syb.ui.activity.Books.turn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.widget.ListView;

import com.milelio.syb.AppHarness;
import com.milelio.syb.SybTestRunner;
import com.milelio.syb.logic.bookshelf.BookShelfManager;
import com.milelio.syb.logic.model.MyBookNode;
import com.milelio.syb.ui.activity.BookActivity;
import com.milelio.syb.ui.activity.HomeActivity;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Books a user put on the device's storage, listed by the file browser and imported onto the local shelf. */
@RunWith(SybTestRunner.class)
public class ReActivityTest {
	@Rule
	public final AppHarness app = new AppHarness();

	@Test
	public void theBrowserImportsTxtInGbkAndUtf8AndAnEpubAndTheGbkTxtOpensAndPages() throws Exception {
		File books = new File(Environment.getExternalStorageDirectory(), "books");
		books.mkdirs();
		Shelf.writeTxt(new File(books, "故事.txt"), "GBK", 60);
		Shelf.writeTxt(new File(books, "日记.txt"), "UTF-8", 60);
		// The EPUB is book 103's full file from the book server, which is why the shelf lists it
		// under that book's title rather than its file name.
		try (InputStream in = new URL("http://epub.library.example:82/book/103/103_ybc_full.epub").openStream()) {
			Files.write(new File(books, "童话.epub").toPath(), in.readAllBytes());
		}
		// One byte is enough, since the file only has to exist for the browser to leave it out of
		// its listing.
		Files.write(new File(books, "照片.jpg").toPath(), new byte[] { 1 });

		HomeActivity home = app.start();
		ListView shelf = Shelf.open(home);
		// The listing leaves out 照片.jpg and keeps the three books in name order.
		assertEquals(Arrays.asList("故事.txt", "日记.txt", "童话.epub"), Shelf.importFile(home, "故事.txt"));
		Shelf.importFile(home, "日记.txt");
		Shelf.importFile(home, "童话.epub");
		// Entry 0 is the newest import, the EPUB, so the wait is for its parse.
		Shelf.await(BookShelfManager.getInstance().localBookNodes.get(0), MyBookNode.STATUS_PARSE_SUCCESS);
		// the local shelf, newest first; the EPUB took its title from its OPF
		assertEquals(Arrays.asList("四季手记", "日记", "故事"), Shelf.names(shelf));
		// Indexes 1 and 2 follow the newest-first order above: the UTF-8 text was imported after
		// the GBK one.
		assertEquals("UTF-8", BookShelfManager.getInstance().localBookNodes.get(1).encodeType);
		assertEquals("GBK", BookShelfManager.getInstance().localBookNodes.get(2).encodeType);

		BookActivity reader = Shelf.tap(home, shelf, 2, BookActivity.class);
		assertTrue(text(reader).startsWith("第1行：一段GBK编码的本地文本。"));
		turn(reader, true);
		// A buffer start above 0 shows the reader moved past the first page; the page then holds
		// later lines but not the first.
		assertTrue(reader.pagefactory.m_mbBufBegin > 0);
		assertTrue(text(reader).contains("一段GBK编码的本地文本。"));
		assertTrue(!text(reader).startsWith("第1行"));
	}
}
