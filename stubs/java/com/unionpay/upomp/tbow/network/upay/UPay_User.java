// Stand-in for the UnionPay UPOMP plug-in's signed-in user and the card being bound. Starts as the stand-in's own
// UnionPay user, who has no card bound.
package com.unionpay.upomp.tbow.network.upay;

public class UPay_User {
	public String Name = "银联用户";
	public String MobileNumber = "13800000000";
	/** "00" debit card, "01" credit card */
	public String panType;
	public String panTypeName;
	public char[] pan;
	public char[] cardPass;
	/** validity, month then year (credit cards) */
	public String panDate;
	public char[] cvn2;
	public String bindcardMobileNum;
	/** the SMS code */
	public String MobileMac;
	/** "1": the card becomes the default one */
	public String isDefault;
	public boolean isBindCardSuccess;
	public String cardError;
}
