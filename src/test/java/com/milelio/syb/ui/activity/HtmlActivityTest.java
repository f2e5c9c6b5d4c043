/*
 * Checks that an HTML file placed in external storage's books folder can be imported onto the
 * shelf by name and opened. The test expects the shelf to list it without its extension, tapping
 * it to load the file's URL in the web view, and the back button to finish the page.
 */
package com.milelio.syb.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.webkit.WebView;
import android.widget.ListView;

import com.milelio.syb.AppHarness;
import com.milelio.syb.R;
import com.milelio.syb.SybTestRunner;
import com.milelio.syb.ui.activity.bookshelf.Shelf;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;

/** An HTML book imported onto the local shelf opens in HtmlActivity. */
@RunWith(SybTestRunner.class)
public class HtmlActivityTest {
	@Rule
	public final AppHarness app = new AppHarness();

	@Test
	public void anImportedHtmlBookOpensInTheWebView() throws Exception {
		// The file must exist before the app starts and the import looks for it.
		File page = new File(Environment.getExternalStorageDirectory(), "books/游记.html");
		page.getParentFile().mkdirs();
		Files.write(page.toPath(), "<html><body><p>山中游记</p></body></html>".getBytes(StandardCharsets.UTF_8));
		HomeActivity home = app.start();
		ListView shelf = Shelf.open(home);
		Shelf.importFile(home, "游记.html");
		// The shelf shows the title without ".html".
		assertEquals(Arrays.asList("游记"), Shelf.names(shelf));

		HtmlActivity html = Shelf.tap(home, shelf, 0, HtmlActivity.class);
		WebView web = (WebView) html.findViewById(R.id.webview);
		// Robolectric's WebView shadow records the last URL loaded, so no page has to render.
		assertEquals("file://" + page.getPath(), shadowOf(web).getLastLoadedUrl());
		html.findViewById(R.id.btn_back).performClick();
		assertEquals(true, html.isFinishing());
	}
}
