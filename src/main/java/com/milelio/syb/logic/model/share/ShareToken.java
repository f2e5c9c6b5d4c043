/*
 * Plain data holder for a share login: type, access token, open id and nickname.
 */
package com.milelio.syb.logic.model.share;

public class ShareToken {

	public String type;
	public String access_token;
	public String open_id;
	public String nick_name;
}
