/*
 * User profile data, filled by OaLoginManager.doLogin from a decrypted server reply; authorization
 * is kept as text and the auth dates as ints.
 */
package com.milelio.syb.logic.model.store;

/**
 *
 * 个人信息
 * 
 */
public class User{

	public String user_id;

	public String sex = "1";

	public String email = "";

	public String nickname = "";

	public String birth;

	public String birthyear = "0";

	/**
	 * doLogin stores the server value plus one, so a server 0 becomes "1".
	 */
	public String birthmonth = "0";

	public String birthday = "0";

	public String mobile = "";

	public int status;

	public String authorization = "0";//0:普通用户，1：包月用户

	public String auth_code;//授权码&授权令牌

	public int bind_date;//授权开始时间

	public int expire_date;//授权结束时间
}
