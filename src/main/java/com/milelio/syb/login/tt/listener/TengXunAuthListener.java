/*
 * Callbacks for the outcome of an authorization login: completion with result data, an error, a
 * cancel with data, or a cancelled login.
 */
package com.milelio.syb.login.tt.listener;

import android.os.Bundle;

import com.milelio.syb.login.kaixin.exception.KaixinAuthError;

/**
 * 用来监听授权登录的状态
 */
public interface TengXunAuthListener {
    public void onAuthComplete(Bundle bundle);

    public void onAuthError(KaixinAuthError error);
    
    public void onAuthCancel(Bundle bundle);
    
    public void onAuthCancelLogin();
    
}
