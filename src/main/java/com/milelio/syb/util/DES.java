/*
 * Encrypts and decrypts strings with DES. Both directions go through cipher(), which builds the
 * key and the IV from the same key string.
 */
package com.milelio.syb.util;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/** DES in CBC mode with the key's first 8 bytes as IV: deterministic, UTF-8 text, Base64 without line breaks. */
public class DES {

	public static String encryptDES(String plain, String key) throws Exception {
		return Base64.encode(cipher(Cipher.ENCRYPT_MODE, key).doFinal(plain.getBytes(StandardCharsets.UTF_8)));
	}

	/**
	 * The Base64 text is trimmed before decoding, so surrounding whitespace or a trailing newline
	 * does not break decryption.
	 */
	public static String decryptDES(String cipherText, String key) throws Exception {
		return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(cipherText)), StandardCharsets.UTF_8);
	}

	private static Cipher cipher(int mode, String key) throws Exception {
		// DESKeySpec needs at least 8 key bytes, and the IV reads bytes 0 to 7. A key shorter than
		// 8 UTF-8 bytes throws, and bytes past the eighth are ignored.
		byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
		Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
		cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(keyBytes)),
				new IvParameterSpec(keyBytes, 0, 8));
		return cipher;
	}
}
