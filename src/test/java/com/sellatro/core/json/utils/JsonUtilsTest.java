/*
 * Checks that JsonUtils fills BobaoCat beans from JSON objects, turning the string "1" into
 * parentId 1 and "false" into selective false, and that the key new, not isNew, sets isNew.
 */
package com.sellatro.core.json.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sellatro.baby.bean.BobaoCat;

import java.util.ArrayList;

import org.json.JSONArray;
import org.junit.Test;

public class JsonUtilsTest {

	@Test
	public void categoriesAreReadByTheirJsonKeys() throws Exception {
		JSONArray ja = new JSONArray("[{\"id\":3,\"parentId\":\"1\",\"new\":true,\"flag\":\"h\",\"selective\":\"false\","
				+ "\"catName\":\"孕期\",\"types\":2},{\"id\":4,\"selective\":true,\"isNew\":true}]");
		ArrayList<BobaoCat> cats = JsonUtils.jsonArrayToBeans(BobaoCat.class, ja);
		assertEquals(2, cats.size());
		BobaoCat c = cats.get(0);
		assertEquals(3, c.getId());
		assertEquals(1, c.getParentId());
		assertTrue(c.isNew());
		assertFalse(c.isSelective());
		assertEquals("孕期", c.getCatName());
		assertEquals(2, c.getTypes());
		BobaoCat d = JsonUtils.jsonObjectToBean(BobaoCat.class, ja.getJSONObject(1));
		assertEquals(4, d.getId());
		assertTrue(d.isSelective());
		// The second object has isNew but no new key, so isNew() stays false.
		assertFalse(d.isNew());
	}
}
