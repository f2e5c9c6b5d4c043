/*
 * Builds a signed SMS payment query from a phone number, the money code of an amount and the user
 * id, stores the full URL in the inherited interfaceUrl, and then sends it as a GET request.
 */
package com.milelio.syb.service.requestImp.ydsmspay;

import com.milelio.syb.logic.FusionCode;
import com.milelio.syb.service.request.Request;
import com.milelio.syb.util.Util;
import com.milelio.syb.util.phonecard.MD5;

public class MobileSMSPayRequest extends Request
{

	public void createData(String phone_num, String money)
	{
		// code：手机号 + 面额代码 + 用户ID；ms：code 加上密钥串后的 MD5
		StringBuffer temp = new StringBuffer();
		StringBuffer sb = new StringBuffer();
		String code = temp.append(phone_num).append(Util.getMoneyCode(money)).append(FusionCode.use_id).toString();
		String ms = MD5.encode(code + "MS_SALT_PLACEHOLDER");
		sb.append("code=").append(code).append("&ms=").append(ms);
		interfaceUrl = "http://pay.example/pay_ydsj/cmpaysms.php?" + sb.toString();

	}

	public void getJSONResponse()
	{
		try
		{
			sendGetRequest();
		} catch (Exception e)
		{
		}
	}

}
