/*
 * Fetches user info over GET. createData must run first: it rewrites interfaceUrl with the access
 * token as a query parameter, and getJSONResponse then sends it.
 */
package com.milelio.syb.service.requestImp;

import com.milelio.syb.service.request.Request;

public class OaUserinfoRequest extends Request{

	public void createData(String access_token){
		String code = new StringBuffer().append("access_token=")
				.append(access_token)
				.toString();
		interfaceUrl = new StringBuffer("http://accounts.reader.example/UserCenter/").append("sso/userinfo?")
				.append(code)
				.toString();
	}
	
	public void getJSONResponse(){
		try {
			sendGetRequest();
		} catch (Exception e) {
		}
	}
}
