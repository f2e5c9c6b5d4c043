/*
 * Downloads two store books, sorts the list by name and deletes through the long-press dialog
 * twice: first a single row, then every result of an author search. While the test holds the lock
 * on the manager's myBookNodes, the search-wide delete does not finish, and the shelf keeps
 * showing the filtered row until the lock is released.
 */
package com.milelio.syb.ui.activity.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.milelio.syb.AppHarness;
import com.milelio.syb.R;
import com.milelio.syb.SybTestRunner;
import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.logic.bookshelf.BookShelfManager;
import com.milelio.syb.ui.activity.HomeActivity;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

/** On the store shelf, a long press deletes the book of its row, or every book the search found. */
@RunWith(SybTestRunner.class)
public class BookShelfDeleteTest {
	@Rule
	public final AppHarness app = new AppHarness();

	@Test
	public void deletesTheBookOfASortedRowThenAllTheSearchFound() throws Exception {
		HomeActivity home = app.start();
		final ListView shelf = Shelf.open(home);
		Shelf.download("101", "山城旧事", "11", "林远");
		Shelf.download("103", "四季手记", "12", "苏晴");
		home.findViewById(R.id.button_bookname).performClick();
		// The name sort puts the help book between the two downloads.
		assertEquals(Arrays.asList("山城旧事", "使用帮助", "四季手记"), Shelf.names(shelf));

		Shelf.longPress(shelf, 0);
		Shelf.choose(0); // this book
		Shelf.yes();
		Shelf.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shelf.getAdapter().getCount() == 2;
			}
		});
		assertEquals(Arrays.asList("四季手记", "使用帮助"), Shelf.names(shelf));
		// The installed file for id "101" is checked as well as the row, so the delete must also
		// remove the book from storage.
		assertFalse(new File(LogicFace.getInstance().getInstallPathById("101")).exists());

		((EditText) home.findViewById(R.id.edittext_search)).setText("苏晴");
		home.findViewById(R.id.imageView_searchicon).performClick();
		Shelf.longPress(shelf, 0);
		Shelf.choose(1); // all the search found
		// while the removal waits for the shelf's books, the shelf goes on showing the search and its progress
		synchronized (BookShelfManager.getInstance().myBookNodes) {
			Shelf.yes();
			for (int i = 0; i < 10; i++) {
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertEquals(1, shelf.getAdapter().getCount());
		}
		Shelf.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shelf.getAdapter().getCount() == 0;
			}
		});
		// Only the help book is left in ybBookNodes, so the search-wide delete removed the
		// searched book and nothing more.
		assertEquals("使用帮助", BookShelfManager.getInstance().ybBookNodes.get(0).bookName);
		assertEquals(1, BookShelfManager.getInstance().ybBookNodes.size());
	}
}
