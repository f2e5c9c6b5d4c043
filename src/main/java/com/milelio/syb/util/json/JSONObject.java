/*
 * Wraps an org.json object the same way JSONArray wraps an array, and the two reach each other's
 * json field to unwrap nested values. Getters throw the app's checked JSONException when a key is
 * missing or has the wrong type; the opt methods return null instead, or "" for optString.
 */
package com.milelio.syb.util.json;

/** The org.json subset that the app calls, handing on to Android's org.json. */
public class JSONObject {
	final org.json.JSONObject json;

	public JSONObject() {
		json = new org.json.JSONObject();
	}

	public JSONObject(String source) throws JSONException {
		try {
			json = new org.json.JSONObject(source);
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	/**
	 * Wraps the given object itself, so edits through a getJSONObject result change the parent's
	 * nested object in place.
	 */
	JSONObject(org.json.JSONObject json) {
		this.json = json;
	}

	public boolean has(String name) {
		return json.has(name);
	}

	public String getString(String name) throws JSONException {
		try {
			return json.getString(name);
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	public int getInt(String name) throws JSONException {
		try {
			return json.getInt(name);
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	public JSONObject getJSONObject(String name) throws JSONException {
		try {
			return new JSONObject(json.getJSONObject(name));
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	public JSONArray getJSONArray(String name) throws JSONException {
		try {
			return new JSONArray(json.getJSONArray(name));
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	public JSONObject optJSONObject(String name) {
		org.json.JSONObject o = json.optJSONObject(name);
		return o == null ? null : new JSONObject(o);
	}

	public JSONArray optJSONArray(String name) {
		org.json.JSONArray a = json.optJSONArray(name);
		return a == null ? null : new JSONArray(a);
	}

	public String optString(String name) {
		return json.optString(name);
	}

	public JSONObject put(String name, String value) throws JSONException {
		return putValue(name, value);
	}

	public JSONObject put(String name, int value) throws JSONException {
		return putValue(name, value);
	}

	public JSONObject put(String name, JSONObject value) throws JSONException {
		// A null wrapper is passed on as null, which makes org.json remove the key rather than
		// store a JSON null.
		return putValue(name, value == null ? null : value.json);
	}

	public JSONObject put(String name, JSONArray value) throws JSONException {
		return putValue(name, value == null ? null : value.json);
	}

	private JSONObject putValue(String name, Object value) throws JSONException {
		try {
			// org.json rejects a null name here, and that error is rethrown as the app's
			// exception.
			json.put(name, value);
			return this;
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
