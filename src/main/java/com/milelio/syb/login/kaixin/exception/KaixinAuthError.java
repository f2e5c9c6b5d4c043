/*
 * Authorization failure carrying an error code and the failing URL, with the description available
 * through getMessage.
 */
package com.milelio.syb.login.kaixin.exception;

/**
 * 授权出错的信息：错误码、错误描述和出错的Url（开心网、人人网和腾讯微博的授权回调共用）
 */
public class KaixinAuthError extends Exception {
	private static final long serialVersionUID = 1L;

	private final String error;
	private final String failingUrl;

	public KaixinAuthError(String error, String description, String failingUrl) {
		super(description);
		this.error = error;
		this.failingUrl = failingUrl;
	}

	public String getError() {
		return error;
	}

	public String getFailingUrl() {
		return failingUrl;
	}
}
