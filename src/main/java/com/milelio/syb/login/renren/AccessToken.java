/*
 * Token built from an OAuth reply bundle, stored as Renren's access token.
 */
package com.milelio.syb.login.renren;

import android.os.Bundle;

public class AccessToken extends Token {

    /** 一般性的AccessToken **/
	public AccessToken(Bundle rlt) {
		super(rlt);
	}

}
