/*
 * Wraps a ProgressDialog whose key handling depends on permitClose. When permitClose is false,
 * Back is swallowed and the dialog cannot be cancelled. When it is true, Back passes on to the
 * dialog, first calling ActivityManager.restartPackage on the app's package if forceCloseWiddow is
 * set. Key-down events other than Back and Home are swallowed either way.
 */
package com.milelio.syb.util;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

public class ProgressDialogUtil {
	private ProgressDialog pd ;	
	
	public ProgressDialogUtil(final Context context,String title,String res,final boolean permitClose,final boolean forceCloseWiddow,DialogInterface.OnCancelListener cancle_listener){
		pd = new ProgressDialog(context){
			@Override
			public boolean dispatchKeyEvent(KeyEvent event) {
				if(event.getAction() == KeyEvent.ACTION_DOWN){
					if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
						if(!permitClose){
							return true;
						}else{
							//结束整个应用
							if(forceCloseWiddow){
								String packageName=context.getPackageName();
								ActivityManager am=(ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
								am.restartPackage(packageName);
							}
						}
					}else if(event.getKeyCode() != KeyEvent.KEYCODE_HOME){
						return true;
					}
				}
				return super.dispatchKeyEvent(event);
			}
		};
		pd.setTitle(title);
		pd.setMessage(res);
		
		if(!permitClose){
			pd.setCancelable(false);
		}else{
			if(cancle_listener != null){
				pd.setOnCancelListener(cancle_listener);
			}
		}
		
	}
	
	public void setMessage(String message){
		if(pd!=null){
			pd.setMessage(message);
		}
	}
	
	public void setTitle(String title){
		if(pd!=null){
			pd.setTitle(title);
		}
	}
	/**
	 * show and dismiss run only when the showing state calls for it, and any RuntimeException they
	 * throw is ignored.
	 */
	public void showProgress(){
		if(pd!=null&&!pd.isShowing()){
			try {				
				pd.show();
			}catch (RuntimeException e) {}
		}
		
	}
	
	
	public void closeProgress(){
		if(pd!=null&&pd.isShowing()){
			try{
				pd.dismiss();				
			}catch (RuntimeException e) {}	
		}		
	}
	
	public boolean isShowing(){
		return pd!=null&&pd.isShowing();
	}
}
