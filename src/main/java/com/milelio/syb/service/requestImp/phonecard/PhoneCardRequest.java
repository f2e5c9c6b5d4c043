/*
 * Signs a card number, amount, password and the user id with an MD5 digest and builds a GET URL
 * into interfaceUrl. createData must run before getJSONResponse sends it.
 */
package com.milelio.syb.service.requestImp.phonecard;

import com.milelio.syb.logic.FusionCode;
import com.milelio.syb.service.request.Request;
import com.milelio.syb.util.phonecard.MD5;

public class PhoneCardRequest extends Request {

	public void createData(String card_num, String money, String pwd) {
		StringBuffer temp = new StringBuffer();
		StringBuffer sb = new StringBuffer();
		// The fields are joined with no separators: "123", "50", "9" and user id 7 give "1235097".
		String code = temp.append(card_num).append(money).append(pwd)
				.append(FusionCode.use_id).toString();
		String ms = MD5.encode(code + "MD5_SALT_PLACEHOLDER");
		sb.append("code=").append(code).append("&ms=").append(ms)
				.append("&type=ys");
		interfaceUrl = "http://wap.bookstore.example/mobilebank_pay/wapdhkcz.php?"
				+ sb.toString();
	}

	public void getJSONResponse() {
		try {
			sendGetRequest();
		} catch (Exception e) {
		}
	}

}
