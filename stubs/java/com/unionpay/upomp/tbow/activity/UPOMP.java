// Stand-in for the UnionPay UPOMP plug-in's result holder: the answer to the last payment, handed out once. The
// stand-in pays nothing, so the answer is always a respCode other than "0000".
package com.unionpay.upomp.tbow.activity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UPOMP {
	private static String payResult;

	public static synchronized String getPayResult() {
		String result = payResult;
		payResult = null;
		return result;
	}

	/** Records that the order (the plug-in's order XML) was not paid, with its merchantOrderId and merchantOrderTime. */
	public static synchronized void setNotPaid(String order) {
		payResult = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><upomp application=\"UpPay.Rsp\">"
				+ element(order, "merchantOrderId") + element(order, "merchantOrderTime")
				+ "<respCode>9999</respCode><respDesc>(未完成支付)</respDesc></upomp>";
	}

	private static String element(String order, String name) {
		Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL)
				.matcher(order == null ? "" : order);
		return "<" + name + ">" + (m.find() ? m.group(1) : "") + "</" + name + ">";
	}
}
