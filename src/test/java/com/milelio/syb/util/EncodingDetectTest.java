/*
 * Writes the same two-line Chinese text to temporary files in several encodings, some after a
 * byte-order mark, and checks the name EncodingDetect reports for each. The helper also decodes
 * each file with the reported charset, so a wrong answer fails the round trip as well as the name
 * check.
 */
package com.milelio.syb.util;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

public class EncodingDetectTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static final String TEXT = "第一章 开始\r\n天色已晚。\r\n";

	private String detect(byte[] bom, String charset) throws Exception {
		File file = folder.newFile();
		FileOutputStream out = new FileOutputStream(file);
		out.write(bom);
		out.write(TEXT.getBytes(charset));
		out.close();
		String found = EncodingDetect.getJavaEncode(file.getPath());
		byte[] all = Files.readAllBytes(file.toPath());
		// The mark's bytes are skipped, so a file with a mark must still decode to exactly TEXT.
		assertEquals(TEXT, new String(all, bom.length, all.length - bom.length, found));
		return found;
	}

	@Test
	public void tellsGbkUtf8AndUtf16leFilesApart() throws Exception {
		assertEquals("GBK", detect(new byte[0], "GBK"));
		assertEquals("UTF-8", detect(new byte[0], "UTF-8"));
		assertEquals("UTF-8", detect(new byte[] { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF }, "UTF-8"));
		assertEquals("UTF-16LE", detect(new byte[] { (byte) 0xFF, (byte) 0xFE }, "UTF-16LE"));
	}
}
