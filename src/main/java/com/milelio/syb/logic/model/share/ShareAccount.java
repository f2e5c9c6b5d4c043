/*
 * Plain data holder pairing an account type with a nickname, with no logic.
 */
package com.milelio.syb.logic.model.share;

public class ShareAccount {

	public String type;
	public String nick_name;
}
