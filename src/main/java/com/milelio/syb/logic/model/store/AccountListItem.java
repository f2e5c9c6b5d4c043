/*
 * Plain data row for one account consumption entry; amount and balance are kept as strings, not
 * numbers.
 */
package com.milelio.syb.logic.model.store;

public class AccountListItem{

	public String consume_date;
	public String consume_type; //1来电2短信3流量
	public String amount;
	public String amount_type; //（单位(分钟，条，M)2优惠
	public String memo;
	public String opt_type;
	public String balance;
	
	
}
