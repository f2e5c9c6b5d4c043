/*
 * Plain data for a user profile, filled by OaManager.doOa from a JSON reply.
 */
package com.milelio.syb.logic.model.store;

public class Oa {

	  public String id;
	  public String sex;
	  public String name;
	  public String email;
	  public String phone;
	  public String birthday;
	  
}
