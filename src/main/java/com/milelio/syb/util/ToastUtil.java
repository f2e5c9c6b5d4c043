/*
 * Shows messages through the shared LogicFace.myToast, setting its duration and text each time,
 * and shows nothing while DialogUtil.isNetworkConfirmDialogShowing is set. The two
 * resource-id-only overloads also do nothing when myToast is null; the book-name and plain-string
 * overloads expect it already set.
 */
package com.milelio.syb.util;

import android.widget.Toast;

import com.milelio.syb.logic.LogicFace;

public class ToastUtil {
	
	
	public static void showShotToast(int resid){
		if(!DialogUtil.isNetworkConfirmDialogShowing&&LogicFace.myToast!=null){
			LogicFace.myToast.setDuration(Toast.LENGTH_SHORT);
			LogicFace.myToast.setText(resid);
			LogicFace.myToast.show();
		}
	}
	
	public static void showLongToast(int resid){
		if(!DialogUtil.isNetworkConfirmDialogShowing&&LogicFace.myToast!=null){
			LogicFace.myToast.setDuration(Toast.LENGTH_LONG);
			LogicFace.myToast.setText(resid);
			LogicFace.myToast.show();
		}		
	}
	
	/**
	 * Text is leftc, book name, rightc, then the resource text.
	 */
	public static void showShotToast(int resid,String bookname){
		if(!DialogUtil.isNetworkConfirmDialogShowing){			
			LogicFace.myToast.setDuration(Toast.LENGTH_SHORT);
			LogicFace.myToast.setText(LogicFace.leftc+bookname+LogicFace.rightc+LogicFace.currentActivity.getResources().getText(resid).toString());
			LogicFace.myToast.show();
		}
	}
	public static void showLongToast(String str){
		if(!DialogUtil.isNetworkConfirmDialogShowing){			
			LogicFace.myToast.setDuration(Toast.LENGTH_LONG);
			LogicFace.myToast.setText(str);
			LogicFace.myToast.show();
		}
	}
}
