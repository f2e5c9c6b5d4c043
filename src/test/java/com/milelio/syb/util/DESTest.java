/*
 * Checks the DES helpers on a small request body under the key from MyEncode.a1. Encryption gives
 * the same text on every run, that text has no line breaks and differs from the input, and
 * decrypting it gives back the non-ASCII field.
 */
package com.milelio.syb.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

import com.milelio.syb.util.json.JSONObject;

public class DESTest {

	@Test
	public void requestDataRoundTripsWithTheSameCipherEveryTime() throws Exception {
		JSONObject data = new JSONObject();
		data.put("ts", "1700000000");
		data.put("name", "读者");
		String sent = DES.encryptDES(data.toString(), MyEncode.a1());
		assertEquals(sent, DES.encryptDES(data.toString(), MyEncode.a1()));
		assertEquals(-1, sent.indexOf('\n'));
		assertNotEquals(data.toString(), sent);
		assertEquals("读者", new JSONObject(DES.decryptDES(sent, MyEncode.a1())).getString("name"));
	}
}
