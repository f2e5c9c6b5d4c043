package com.milelio.syb.login.renren.listener;

import android.os.Bundle;

import com.milelio.syb.login.kaixin.exception.KaixinAuthError;

/**
 * 人人网授权的回调接口
 */
public interface RenrenAuthListener {
	/**
	 * 认证完成
	 * 
	 * @param values
	 *            授权服务器返回的参数
	 */
	public void onAuthComplete(Bundle values);

	/**
	 * 授权取消
	 */
	public void onAuthCancel(Bundle values);

	/**
	 * 授权取消登录
	 */
	public void onAuthCancelLogin();

	/**
	 * 授权出错
	 */
	public void onAuthError(KaixinAuthError e);
}
