/*
 * Holds access_token and expires_in strings read from an OAuth reply Bundle; both start empty but
 * become null when keys are missing.
 */
package com.milelio.syb.login.renren;

import android.os.Bundle;

/**
 *  Token 对应oauth2中返回的access_token，同时包括expires_in信息
 */
public class Token {

	private String access_token = "";

	private String expires_in = "";

	public Token() {
    }
	
	public Token(Bundle bundle) {
		this.access_token = bundle.getString("access_token");
		this.expires_in = bundle.getString("expires_in");
	}
	
	public String getToken() {
		return access_token;
	}

	public String getExpires_in() {
		return expires_in;
	}
}
