// Stand-in for the Alipay secure-pay plug-in's result check: reads the success flag in the result part and
// never vouches for a signature, since the stand-in has no Alipay key.
package com.milelio.syb.util.alipay;

public class ResultChecker {
	private final String result;

	public ResultChecker(String text) {
		int start = text.indexOf("result={");
		int end = text.lastIndexOf('}');
		result = start < 0 || end < start + 8 ? "" : text.substring(start + 8, end);
	}

	/** the success="…" flag of the result part, "false" when absent */
	public String getSuccess() {
		int i = result.indexOf("success=\"");
		if (i < 0) {
			return "false";
		}
		i += 9;
		int end = result.indexOf('"', i);
		return end < 0 ? "false" : result.substring(i, end);
	}

	/** 0: the result part holds no signed order; 1: its signature can't be checked; 2 (signature good) never. */
	public int checkSign() {
		return result.contains("sign=\"") ? 1 : 0;
	}
}
