package com.milelio.syb.util.phonecard;

import com.milelio.syb.util.Util;

/**
 * 支付请求的签名：MD5 摘要
 */
public class MD5 {

	/**
	 * 字符串（UTF-8）的 MD5，32 位小写十六进制
	 */
	public static String encode(String s) {
		return Util.getDigest(s);
	}
}
