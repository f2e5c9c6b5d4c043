// Stand-in for the UnionPay UPOMP plug-in's card-binding request; like every stand-in request it fails, so no card
// is bound.
package com.unionpay.upomp.tbow.network.upay;

public class UPay_6_2_Bind_Bank_Card extends UPayRequest {
	public UPay_6_2_Bind_Bank_Card(UPay_User user) {
	}
}
