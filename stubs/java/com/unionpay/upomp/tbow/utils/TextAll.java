// Stand-in for the UnionPay UPOMP plug-in's texts: those its card screens show.
package com.unionpay.upomp.tbow.utils;

public class TextAll {
	/** the input checks' messages; 2 and 6 are the phone number's */
	public static String[] ToastInfoText = { "请输入正确的银行卡号", "请输入6位银行卡密码", "请输入手机号", "请输入6位短信验证码",
			"请选择有效期月份", "请选择有效期年份", "请输入以1开头的11位手机号", "请输入3位CVN2" };
	public static final String ADD_CARD = "添加银行卡";
	public static final String CONNECTING = "正在连接银联…";
	public static final String NO_SERVER = "无法连接银联服务";
	public static final String BIND_OK = "银行卡绑定成功";
	public static final String BIND_FAILED = "银行卡绑定失败：";
	public static final String OK = "确定";
}
