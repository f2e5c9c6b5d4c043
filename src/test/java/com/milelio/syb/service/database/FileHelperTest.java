/*
 * Writes a download file, then writes more to it through a RandomAccessFile as a resumed download
 * does. The file must keep the old bytes with the new ones after them. The same write must fail
 * once storage reads as removed.
 */
package com.milelio.syb.service.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.os.Environment;

import com.milelio.syb.SybTestRunner;
import com.milelio.syb.logic.exception.SDUnavailableException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

@RunWith(SybTestRunner.class)
public class FileHelperTest {

	@Test
	public void resumedDownloadAppendsToWhatIsAlreadyThere() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String path = Environment.getExternalStorageDirectory() + "/syb/download/1.epub";
		FileHelper.writeFile("abc".getBytes("UTF-8"), path);

		// As ConnectionTask opens it for a resumed download: not truncated, written from the start.
		RandomAccessFile raf = new RandomAccessFile(FileHelper.createDownloadFile(path), "rw");
		// The result is the count of bytes written, 3 here. The file reads "abcdef", so the bytes
		// land after the existing three rather than over them.
		assertEquals(3, FileHelper.writeFile(raf, "def".getBytes("UTF-8")));
		raf.close();
		assertEquals("abcdef", new String(Files.readAllBytes(new File(path).toPath()), "UTF-8"));
		assertEquals(6, FileHelper.getLocalFileSize(path));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		raf = new RandomAccessFile(path, "rw");
		try {
			FileHelper.writeFile(raf, "g".getBytes("UTF-8"));
			// Reached only if no exception was thrown. The finally block closes the file on either
			// path.
			fail();
		} catch (SDUnavailableException e) {
		} finally {
			raf.close();
		}
	}
}
