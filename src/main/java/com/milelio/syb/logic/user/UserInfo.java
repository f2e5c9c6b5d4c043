/*
 * Login name, password, provider code and third-party profile of a user.
 */
package com.milelio.syb.logic.user;

public class UserInfo {
	public String name;
	public String pwd;
	public int from;
	public ThirdPartyInfo exts;
}
