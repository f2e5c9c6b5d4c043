/*
 * Exchanges an authorization code for a token over GET. createData points interfaceUrl at the
 * account service, with the grant type, redirect address, code and client credentials as query
 * parameters, and getJSONResponse sends it.
 */
package com.milelio.syb.service.requestImp;

import com.milelio.syb.service.request.Request;

public class TokenRequest extends Request{

	public String createData(String code){
		String code_url = new StringBuffer().append("oauth/token?")
				.append("grant_type=").append("authorization_code").append("&")
				.append("redirect_uri=").append("http://service.reader.example:82/Oauth/redirect").append("&")
				.append("code=").append(code).append("&")
				.append("client_id=").append("YOUR_CLIENT_ID").append("&")
				.append("client_secret=").append("YOUR_CLIENT_SECRET")
				.toString();
		interfaceUrl = new StringBuffer().append("http://accounts.reader.example/UserCenter/").append(code_url).toString();
		// Returns only the relative path and query, without the host part.
		return code_url;
	}
	
	public void getJSONResponse(){
		try {
			sendGetRequest();
		} catch (Exception e) {
		}
	}
}
