// Stand-in for the Renren SDK's WeiboException: a call to Renren's API failed.
package com.milelio.syb.login.renren;

public class WeiboException extends Exception {
	private static final long serialVersionUID = 1L;

	public WeiboException(String message) {
		super(message);
	}
}
