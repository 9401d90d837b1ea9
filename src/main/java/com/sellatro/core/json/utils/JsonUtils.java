package com.sellatro.core.json.utils;

import cn.com.melnovia.utils.BeanUtils;

import com.sellatro.core.json.annotation.JsonKey;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fills beans from JSON by the keys of their @JsonKey fields (conversion rules in BeanUtils).
 */
public class JsonUtils {

	public static <T> T jsonObjectToBean(Class<T> clazz, JSONObject jo) {
		// Field conversion is left to BeanUtils; this only picks the annotation type.
		return BeanUtils.toBean(clazz, jo, JsonKey.class);
	}

	/**
	 * One bean per element; an element that is not an object throws.
	 */
	public static <T> ArrayList<T> jsonArrayToBeans(Class<T> clazz, JSONArray ja) throws JSONException {
		ArrayList<T> list = new ArrayList<T>();
		// An empty array gives an empty list. A null ja throws NullPointerException before
		// anything is added.
		for (int i = 0; i < ja.length(); i++) {
			list.add(jsonObjectToBean(clazz, ja.getJSONObject(i)));
		}
		return list;
	}
}
