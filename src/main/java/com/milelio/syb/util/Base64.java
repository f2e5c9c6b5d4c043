package com.milelio.syb.util;

import java.io.FileOutputStream;
import java.io.IOException;

/** Standard Base64 text without line breaks, and its file form for AESUtil. */
public class Base64 {

	public static String encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}

	public static byte[] decode(String text) {
		return java.util.Base64.getDecoder().decode(text.trim());
	}

	/** Writes the encoded data to the file outPath. */
	public static void encode2(byte[] data, String outPath) throws IOException {
		FileOutputStream out = new FileOutputStream(outPath);
		try {
			out.write(java.util.Base64.getEncoder().encode(data));
		} finally {
			out.close();
		}
	}

	/** The inverse of encode2: the bytes of an encoded file. */
	public static byte[] decode2(byte[] encoded) {
		return java.util.Base64.getMimeDecoder().decode(encoded);
	}
}
