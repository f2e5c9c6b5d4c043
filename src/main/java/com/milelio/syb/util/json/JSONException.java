package com.milelio.syb.util.json;

/** The checked JSON error that the parsers catch. */
public class JSONException extends Exception {
	public JSONException(String message) {
		super(message);
	}
}
