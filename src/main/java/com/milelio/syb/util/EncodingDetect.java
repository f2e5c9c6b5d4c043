/*
 * Guesses a local text file's charset from at most its first 64 KiB: a byte-order mark decides
 * first, otherwise a strict UTF-8 decode of the sample chooses between UTF-8 and GBK.
 */
package com.milelio.syb.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;

/**
 * 识别本地文本文件的编码：先看 BOM，再检查是否为合法的 UTF-8，否则按 GBK
 */
public class EncodingDetect {

	/** 检查的文件开头长度 */
	private static final int SAMPLE_LEN = 64 * 1024;

	/**
	 * @return Java 字符集名称："UTF-8"、"UTF-16LE"、"UTF-16BE" 或 "GBK"
	 */
	public static String getJavaEncode(String filePath) {
		byte[] b = new byte[SAMPLE_LEN];
		int len = 0;
		InputStream in = null;
		try {
			in = new FileInputStream(filePath);
			int n;
			// read may return fewer bytes than asked, so the loop keeps filling until the buffer
			// is full or the file ends; an empty or unreadable file leaves len at 0, which decodes
			// cleanly and gives UTF-8.
			while (len < b.length && (n = in.read(b, len, b.length - len)) != -1) {
				len += n;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		if (len >= 2 && (b[0] & 0xFF) == 0xFF && (b[1] & 0xFF) == 0xFE) {
			return "UTF-16LE";
		}
		if (len >= 2 && (b[0] & 0xFF) == 0xFE && (b[1] & 0xFF) == 0xFF) {
			return "UTF-16BE";
		}
		if (len >= 3 && (b[0] & 0xFF) == 0xEF && (b[1] & 0xFF) == 0xBB && (b[2] & 0xFF) == 0xBF) {
			return "UTF-8";
		}
		return isUtf8(b, len, len == SAMPLE_LEN) ? "UTF-8" : "GBK";
	}

	/**
	 * @param cut 样本在文件中间截断，末尾不完整的字符不算错误
	 */
	private static boolean isUtf8(byte[] b, int len, boolean cut) {
		if (cut) {
			// 去掉末尾可能被截断的多字节字符
			int end = len;
			// Example: a sample ending in E4 B8 steps back over B8, then the lead byte E4 is
			// dropped too, so the cut character is not reported as an error; at most three
			// continuation bytes are stepped back.
			while (end > 0 && end > len - 4 && (b[end - 1] & 0xC0) == 0x80) {
				end--;
			}
			if (end > 0 && (b[end - 1] & 0xC0) == 0xC0) {
				end--;
			}
			len = end;
		}
		try {
			Charset.forName("UTF-8").newDecoder()
					.onMalformedInput(CodingErrorAction.REPORT)
					.onUnmappableCharacter(CodingErrorAction.REPORT)
					.decode(ByteBuffer.wrap(b, 0, len));
			return true;
		} catch (CharacterCodingException e) {
			return false;
		}
	}
}
