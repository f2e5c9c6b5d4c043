// Stand-in for a request of the UnionPay UPOMP plug-in to the UnionPay server (e.g. for an SMS code). No server
// is reached, so no request succeeds.
package com.unionpay.upomp.tbow.network.upay;

import com.unionpay.upomp.tbow.utils.TextAll;

public class UPayRequest {
	public boolean getIsRequestOk() {
		return false;
	}

	public String getRespDesc() {
		return TextAll.NO_SERVER;
	}
}
