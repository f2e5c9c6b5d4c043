package com.milelio.syb.login.tt.listener;

/**
 * onPageBegin returns one of UNPROCCESS, PROCCESSED or DIALOG_PROCCESS to tell the caller how the
 * dialog is being handled.
 */
public interface TengXunDialogListener {

	/** 未处理dialog */
	public static final int UNPROCCESS = 0;
	/** 已处理dialog */
	public static final int PROCCESSED = 1;
	/** dialog正在处理 */
	public static final int DIALOG_PROCCESS = 2;

	/**
	 * 页面开始加载时回调，返回值为dialog的处理状态
	 * 
	 * @param url
	 */
	public int onPageBegin(String url);

	/**
	 * @param url
	 * @return
	 */
	public boolean onPageStart(String url);

	/**
	 * 页面加载完成后回调此方法
	 * 
	 * @param url
	 */
	public void onPageFinished(String url);

	/**
	 * 访问某个链接出错时回调此接口方法 <br>
	 * 
	 * @param errorCode
	 * @param description
	 * @param failingUrl
	 */
	public void onReceivedError(int errorCode, String description,
			String failingUrl);

}
