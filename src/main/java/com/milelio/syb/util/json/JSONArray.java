/*
 * Wraps Android's org.json array behind the app's own types: each org.json.JSONException is
 * rethrown as the checked JSONException with the same message, and nested objects and arrays are
 * wrapped on read and unwrapped on put, so callers only see the app's wrappers.
 */
package com.milelio.syb.util.json;

/** The org.json array subset that the app calls, handing on to Android's org.json. */
public class JSONArray {
	/**
	 * Package-private so JSONObject can unwrap an array it is given.
	 */
	final org.json.JSONArray json;

	public JSONArray() {
		json = new org.json.JSONArray();
	}

	public JSONArray(String source) throws JSONException {
		try {
			json = new org.json.JSONArray(source);
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	/**
	 * Wraps the given array itself, not a copy, so changes through either are shared.
	 */
	JSONArray(org.json.JSONArray json) {
		this.json = json;
	}

	public int length() {
		return json.length();
	}

	public Object get(int index) throws JSONException {
		try {
			Object value = json.get(index);
			if (value instanceof org.json.JSONObject) return new JSONObject((org.json.JSONObject) value);
			if (value instanceof org.json.JSONArray) return new JSONArray((org.json.JSONArray) value);
			return value;
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	public JSONObject getJSONObject(int index) throws JSONException {
		try {
			return new JSONObject(json.getJSONObject(index));
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	public JSONArray put(Object value) {
		if (value instanceof JSONObject) value = ((JSONObject) value).json;
		else if (value instanceof JSONArray) value = ((JSONArray) value).json;
		json.put(value);
		return this;
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
