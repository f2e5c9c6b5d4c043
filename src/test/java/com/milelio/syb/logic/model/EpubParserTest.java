package com.milelio.syb.logic.model;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Environment;

import com.milelio.syb.SybTestRunner;
import com.milelio.syb.logic.FusionCode;
import com.milelio.syb.logic.LogicFace;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(SybTestRunner.class)
public class EpubParserTest {

	/** A store book's chapter: its p and h tags become the records the reader pages through, styled by the book's CSS. */
	@Test
	public void aChapterWithCssParsesIntoStyledParagraphRecords() throws Exception {
		String dir = book("<meta name=\"cover\" content=\"cover\"/>", "h1{color:#ff0000;text-align:center}\np{font-size:16px;line-height:24px}\n"
				+ ".note{color:#000}\n", "<h1>Chapter One</h1><p>First paragraph.</p><p class=\"note\">Hello <span class=\"note\">world</span></p>"
				+ "<p>Line<br/>break</p>");
		assertEquals("101:0: : :#ff0000: :center\u0007Chapter One\n"
				+ "101:1:16px: : :24px: \u0007First paragraph.\n"
				+ "101:2: : :#000000: : :6:11:#000000: \u0007Helloworld\n"
				+ "101:3:16px: : :24px: \u0007Line\nbreak\n", content(dir));
	}

	/**
	 * A stylesheet as EPUB tools write it: a charset rule before the namespace rule, an empty rule, a property given
	 * twice (the last one counts) and a blank after the last brace.
	 */
	@Test
	public void aStylesheetWithCharsetNamespaceAndARepeatedPropertyStylesTheText() throws Exception {
		String dir = book("<meta name=\"cover\" content=\"cover\"/>", "@charset \"utf-8\"; "
				+ "@namespace h \"http://www.w3.org/1999/xhtml\";\nbody{}\np{font-size:16px;font-size:18px}\n ", "<p>Text.</p>");
		assertEquals("101:0:18px: : : : \u0007Text.\n", content(dir));
	}

	/** An EPUB 3 package: its meta elements carry a property instead of a name. */
	@Test
	public void anEpub3MetaWithoutANameParses() throws Exception {
		String dir = book("<meta property=\"dcterms:modified\">2020-01-01T00:00:00Z</meta>", "p{font-size:16px}", "<p>Text.</p>");
		assertEquals("101:0:16px: : : : \u0007Text.\n", content(dir));
	}

	/** A one-chapter book (chapter id 101) with these metadata elements, stylesheet and body. */
	private static String book(String meta, String css, String body) throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Context ctx = RuntimeEnvironment.getApplication();
		// not a first start, so no start-up report is sent
		ctx.getSharedPreferences("syb", Context.MODE_PRIVATE).edit().putBoolean("isFirst", false).commit();
		LogicFace.getInstance().init(ctx);
		String dir = LogicFace.getInstance().getInstallPathById("7");
		write(dir, "mimetype", "application/epub+zip");
		write(dir, "META-INF/container.xml", "<?xml version=\"1.0\"?><container><rootfiles>"
				+ "<rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
		write(dir, "OEBPS/content.opf", "<?xml version=\"1.0\"?><package version=\"2.0\"><metadata><dc:title>T</dc:title>"
				+ meta + "</metadata><manifest>"
				+ "<item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>"
				+ "<item id=\"css\" href=\"style.css\" media-type=\"text/css\"/>"
				+ "<item id=\"cover\" href=\"cover.png\" media-type=\"image/png\"/>"
				+ "<item id=\"c1\" href=\"c1.html\" media-type=\"application/xhtml+xml\"/></manifest>"
				+ "<spine toc=\"ncx\"><itemref idref=\"c1\"/></spine></package>");
		write(dir, "OEBPS/toc.ncx", "<?xml version=\"1.0\"?><ncx><navMap><navPoint id=\"n1\"><navLabel><text>One</text></navLabel>"
				+ "<content src=\"c1.html\" data-chapter=\"101\"/></navPoint></navMap></ncx>");
		write(dir, "OEBPS/style.css", css);
		write(dir, "OEBPS/cover.png", "");
		write(dir, "OEBPS/c1.html", "<html><head><title>One</title></head><body>" + body + "</body></html>");
		return dir;
	}

	/** Parses the book as ParseTask does and returns the content file it writes. */
	private static String content(String dir) throws Exception {
		MyBookNode node = new MyBookNode();
		node.bookId = "7";
		node.type = 0;
		new EpubParser().getEpubString(node, dir);
		return new String(Files.readAllBytes(new File(dir + FusionCode.TEMP_PNG).toPath()), StandardCharsets.UTF_8);
	}

	private static void write(String dir, String name, String text) throws Exception {
		File file = new File(dir, name);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}
}
