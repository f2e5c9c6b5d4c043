package com.milelio.syb.login.kaixin.listener;

/**
 * 用于操作带有webView的对话框时的回调接口（比方说登录操作）
 * 
 */
public interface KaixinDialogListener {
	int UNPROCCESS = 0;
	int PROCCESSED = 1;
	int DIALOG_PROCCESS = 2;
	/**
	 * 页面打开时的回调
	 */
	public int onPageBegin(String url);
	
	public  boolean onPageStart(String url);
	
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
