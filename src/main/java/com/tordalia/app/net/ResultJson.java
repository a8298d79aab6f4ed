/*
 * Parses the reply envelope directly with org.json, whatever the bean type.
 */
package com.tordalia.app.net;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The reply envelope read as plain JSON, kept with every reply.
 */
public class ResultJson {
	public int result;
	public String resultNote;
	public int pages;
	public int pageNo;
	public JSONObject detail;

	/**
	 * Throws when the text is not a JSON object with a result.
	 */
	public ResultJson(String text) throws JSONException {
		JSONObject json = new JSONObject(text);
		result = json.getInt("result");
		// Only result is required. A missing resultNote gives null, a missing pages or pageNo
		// gives 0, and a missing or non-object detail gives null.
		resultNote = json.optString("resultNote", null);
		pages = json.optInt("pages");
		pageNo = json.optInt("pageNo");
		detail = json.optJSONObject("detail");
	}
}
