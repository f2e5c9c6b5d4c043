/*
 * Writes a byte array to a file and reads a file back as bytes, through the Base64 helper's
 * encode2 and decode2. Both public methods print the stack trace of any Exception or Error and
 * rethrow a plain Exception holding only its message, so the original type and cause are lost.
 */
package com.milelio.syb.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class AESUtil {

	static public void EncryptFile(String keystr, byte[] bytIn, String fileOutPath) throws Exception {
		try {
			Base64.encode2(bytIn, fileOutPath);
			System.gc();
			return;
		} catch (Exception ee) {
			ee.printStackTrace();
			throw new Exception(ee.getMessage());
		} catch (Error ee) {
			ee.printStackTrace();
			throw new Exception(ee.getMessage());
		}
	}

	static public byte[] DecryptFile(String keyStr, File fileIn) throws Exception {
		try {

			FileInputStream fis = new FileInputStream(fileIn);
			byte[] bytOut;
			try {
				byte[] bytTmp = readbyte(fis);
				bytOut = Base64.decode2(bytTmp);
			} finally {
				// Closing in finally releases the file even when reading or decoding throws.
				fis.close();
			}
			System.gc();
			return bytOut;
		} catch (Exception ee) {
			ee.printStackTrace();
			throw new Exception(ee.getMessage());
		} catch (Error ee) {
			ee.printStackTrace();
			throw new Exception(ee.getMessage());
		}
	}

	/**
	 * Reads to the end of the stream in 400 KiB chunks, copying the old array and each chunk into
	 * a new, larger array; an empty stream gives an empty array.
	 */
	static protected byte[] readbyte(InputStream is) {

		byte[] totalByte = new byte[0];
		try {
			int startPoint = 0, j;
			int tempL = 1024 * 400;
			byte[] buffer = new byte[tempL];
			byte[] tempByte;
			int length;

			while ((length = is.read(buffer)) > 0) {
				if (length == tempL) {
					// A full buffer needs no copy here because its bytes are copied into totalByte
					// before the next read overwrites it.
					tempByte = buffer;
				} else {
					tempByte = new byte[length];
					for (j = 0; j < length; j++) {
						tempByte[j] = buffer[j];
					}
				}
				byte[] tempByte2 = totalByte;
				totalByte = new byte[totalByte.length + tempByte.length];
				for (j = 0; j < tempByte2.length; j++) {
					totalByte[j] = tempByte2[j];
				}

				for (int x = tempByte2.length, c = 0; c < tempByte.length; c++, x++) {
					totalByte[x] = tempByte[c];
				}
				startPoint += tempByte.length;
			}
		} catch (Exception e) {
			// on a read error the failure is passed to the caller
			throw new RuntimeException(e);
		}
		return totalByte;
	}

}
