package com.milelio.syb.login.renren.listener;

/**
 * 人人网授权对话框（WebView）的回调接口。onPageBegin 返回 UNPROCCESS、PROCCESSED 或 DIALOG_PROCCESS，
 * 告诉对话框如何处理该页面。
 */
public interface RenrenDialogListener {
	/** 未处理，交给浏览器打开 */
	int UNPROCCESS = 0;
	/** 已处理，关闭对话框 */
	int PROCCESSED = 1;
	/** 由对话框继续加载 */
	int DIALOG_PROCCESS = 2;

	/**
	 * 页面打开时的回调
	 */
	public int onPageBegin(String url);

	public boolean onPageStart(String url);

	public void onPageFinished(String url);

	/**
	 * 错误时的回调接口
	 * 
	 * @param errorCode
	 *            错误代码
	 * @param description
	 *            错误详细码
	 * @param failingUrl
	 *            出错的Url
	 */
	public void onReceivedError(int errorCode, String description,
			String failingUrl);
}
