/*
 * Pins how JSonUtils and this Gson's fromJsonWithNoException treat absent, null, wrongly typed and
 * broken JSON. Strings read as empty, ints as 0 or the given default, and objects and arrays as
 * null. Unparseable text or a non-object top level gives null instead of an exception.
 */
package com.valnorix.hd.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.valnorix.gson.Gson;
import com.valnorix.hd.shoppingcart.model.CartNumber;

import java.io.StringReader;

import org.json.simple.JSONObject;
import org.junit.Test;

public class JsonRulesTest {

	@Test
	public void missingKeysAndNullObjectsReadAsEmpty() {
		JSONObject obj = JSonUtils.getJSONObject("{\"count\":\"12\",\"name\":\"裙子\",\"bad\":\"x1\"}");
		assertEquals("", JSonUtils.getString(null, "name"));
		assertEquals("", JSonUtils.getString(obj, "absent"));
		assertEquals(12, JSonUtils.getInt(obj, "count"));
		// "x1" is no number, so getInt gives 0 rather than throwing.
		assertEquals(0, JSonUtils.getInt(obj, "bad"));
		assertEquals(7, JSonUtils.getIntDefault(obj, "absent", 7));
		// name holds a string, so asking it for an object gives null.
		assertNull(JSonUtils.getJSonObject(obj, "name"));
		assertNull(JSonUtils.getJSonArray(null, "list"));
		assertNull(JSonUtils.getJSONObject("[1,2]"));
		assertNull(JSonUtils.getJSONObject("not json"));
	}

	@Test
	public void badInputParsesToNull() {
		Gson gson = new Gson();
		assertNull(gson.fromJsonWithNoException((String) null, CartNumber.class));
		assertNull(gson.fromJsonWithNoException("", CartNumber.class));
		assertNull(gson.fromJsonWithNoException("{\"data\":", CartNumber.class));
		assertNull(gson.fromJsonWithNoException("[1,2]", CartNumber.class));
		assertNull(gson.fromJsonWithNoException(new StringReader("<html>"), CartNumber.class));
		// Valid JSON still maps through the nested data.info.count.
		assertEquals(3, gson.fromJsonWithNoException("{\"data\":{\"info\":{\"count\":3}}}", CartNumber.class).data.info.count);
	}
}
