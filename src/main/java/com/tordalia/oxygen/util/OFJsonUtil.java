/*
 * One shared Gson instance turns any object into JSON and reads JSON back into a given class.
 */
package com.tordalia.oxygen.util;

import com.google.gson.Gson;

/**
 * JSON text to and from objects through Gson. Beans are read field by field, so their nested
 * classes may be inner (non-static) ones.
 */
public class OFJsonUtil {

	/**
	 * Gson instances are thread-safe, so one static instance serves every caller.
	 */
	private static final Gson gson = new Gson();

	public static String getJsonFromObject(Object object) {
		return gson.toJson(object);
	}

	/**
	 * Throws com.google.gson.JsonSyntaxException when the text is not JSON of that shape.
	 */
	public static <T> T getObjectFromJson(String json, Class<T> cls) {
		return gson.fromJson(json, cls);
	}
}
