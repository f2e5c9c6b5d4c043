/*
 * Opens the shelf on a first start and taps its only row, the help book. It then reads the
 * reader's first page to check that the bundled text was loaded.
 */
package com.milelio.syb.ui.activity.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.milelio.syb.AppHarness;
import com.milelio.syb.SybTestRunner;
import com.milelio.syb.logic.model.PageFactoryNode;
import com.milelio.syb.ui.activity.BookActivity;
import com.milelio.syb.ui.activity.HomeActivity;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The help book that the first start puts on the shelf (id "0", from R.raw.readme) opens in the reader. */
@RunWith(SybTestRunner.class)
public class BookShelfHelpBookTest {
	@Rule
	public final AppHarness app = new AppHarness();

	@Test
	public void theHelpBookOpensInTheReader() throws Exception {
		HomeActivity home = app.start();
		ListView shelf = Shelf.open(home);
		assertEquals(Arrays.asList("使用帮助"), Shelf.names(shelf));
		BookActivity reader = Shelf.tap(home, shelf, 0, BookActivity.class);
		// The reader gets the book's id under the "bookid" extra, and for the help book that id
		// must be "0".
		assertEquals("0", reader.getIntent().getStringExtra("bookid"));
		StringBuilder page = new StringBuilder();
		// Each line is trimmed before it is joined, so the prefix check ignores the reader's line
		// breaks and padding.
		for (PageFactoryNode line : reader.pagefactory.m_lines) {
			page.append(line.content.trim());
		}
		assertTrue(page.toString(), page.toString().startsWith("第一章　欢迎使用书易博"));
	}
}
