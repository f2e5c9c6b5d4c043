/*
 * Checks that the JSON getters convert numbers to strings and strings to numbers, and that a
 * missing key throws JSONException rather than returning a default.
 */
package com.milelio.syb.util.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class JSONObjectTest {

	@Test
	public void gettersCoerceAsTheParsersNeed() throws Exception {
		JSONObject o = new JSONObject("{\"result\":1000,\"count\":\"12\",\"list\":[{\"id\":7}]}");
		assertEquals("1000", o.getString("result"));
		assertEquals(12, o.getInt("count"));
		assertEquals("7", o.getJSONArray("list").getJSONObject(0).getString("id"));
		try {
			o.getString("missing");
			fail();
		} catch (JSONException expected) {
		}
	}
}
