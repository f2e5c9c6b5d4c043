/*
 * Dialog that hosts a WebView showing the authorize page and reports every navigation to a
 * RenrenDialogListener. onCreate builds a progress dialog, a vertical layout and the WebView, then
 * sizes the content to fixed density-scaled dimensions chosen by orientation. The inner
 * WebViewClient asks the listener at each page start whether the flow is finished; if so it stops
 * loading and closes the dialog, otherwise it shows progress until the page finishes or fails.
 * shouldOverrideUrlLoading maps the listener's code to loading in place, closing, or handing the
 * URL to an external activity.
 */
package com.milelio.syb.login.renren;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.milelio.syb.R;
import com.milelio.syb.login.renren.listener.RenrenDialogListener;

/**
 * 该用户对话框类，用于显示授权页面
 */
public class RenrenDialog extends Dialog {
	/** 横屏 **/
	private static final float[] DIMENSIONS_LANDSCAPE = { 460, 260 };
	/** 竖屏 **/
	private static final float[] DIMENSIONS_PORTRAIT = { 280, 420 };
	
	private LinearLayout mContent;

	/** 授权的URL **/
	private String mUrl;

	/** 授权对话框的回调接口 **/
	private RenrenDialogListener mListener;

	/** 进度对话框 **/
	private ProgressDialog mProgress;

	/** 用于授权操作的WebView **/
	private WebView mWebView;

	public RenrenDialog(Context context, String url,
			RenrenDialogListener listener) {
		super(context);
		mUrl = url;
		mListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Back closes both the progress dialog and this login dialog; search is swallowed.
		mProgress = new ProgressDialog(getContext()) {
		    @Override
		    public boolean dispatchKeyEvent(KeyEvent event) {
		        if (event.getAction() == KeyEvent.ACTION_DOWN) {
		            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
		            	closeProgress();
		            	exit();
		            } else if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
		                return true;
		            }
		        }
		        return super.dispatchKeyEvent(event);
		    }
		};
		mProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mProgress.setMessage(getContext().getResources().getText(R.string.processing));
		mContent = new LinearLayout(getContext());
		mContent.setOrientation(LinearLayout.VERTICAL); 
		
		// Must run before addContentView, since Android rejects window feature requests after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setUpWebView();	//制作中间的Webview布局

		// 获取屏幕的大小以设定授权窗口的大小
		Display display = getWindow().getWindowManager().getDefaultDisplay();
		// Density converts the dp sizes to pixels. In portrait at density 1.5, 280*1.5+0.5=420.5
		// becomes 420 and 420*1.5+0.5=630.5 becomes 630; the +0.5 rounds before the int cast
		// truncates.
		final float scale = getContext().getResources().getDisplayMetrics().density;
		// Width less than height counts as portrait; a square display gets the landscape size.
		float[] dimensions = display.getWidth() < display.getHeight() ? DIMENSIONS_PORTRAIT
				: DIMENSIONS_LANDSCAPE;
		addContentView(mContent, new FrameLayout.LayoutParams(
				(int) (dimensions[0] * scale + 0.5f), (int) (dimensions[1]
						* scale + 0.5f)));
	}
	
	public void closeProgress() {
		if (mProgress != null && mProgress.isShowing()) {
			// Dismissing can throw if the window is already gone; it is swallowed so the closing
			// path carries on.
			try{
				mProgress.dismiss();				
			}catch(Exception e){
				// 忽略关闭进度框时的异常
			}
		}
	}

	public void showProgress(){
		if (mProgress != null && !mProgress.isShowing()) {
			try{
				mProgress.show();		
			}catch(Exception e){
				// 忽略显示进度框时的异常
			}
		}
	}	
	
	/**
	 * Checks isShowing first, so the several callbacks that call exit can each do so without
	 * dismissing twice.
	 */
	public void exit(){
		if (isShowing()) {
			try{
				dismiss();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	/**
	 * 建立用于登录操作的WebView，该对话框的回调接口也在此进行定义
	 */
	private void setUpWebView() {
		mWebView = new WebView(getContext());
        CookieManager cookieManager = CookieManager.getInstance();
        
        // Cookies, cache, form data and history are cleared before loading, so each login starts
        // without an earlier session. removeAllCookie affects every WebView in the app.
        cookieManager.removeAllCookie();
        mWebView.clearCache(true);
        mWebView.clearFormData();
        mWebView.clearHistory();
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setWebViewClient(new KaixinWebViewClient());
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getSettings().setSaveFormData(false);
        mWebView.getSettings().setSavePassword(false);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Loading begins here inside onCreate, before the WebView is added to the layout.
		mWebView.loadUrl(mUrl);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
		        FrameLayout.LayoutParams.FILL_PARENT,
		        FrameLayout.LayoutParams.FILL_PARENT);
		mWebView.setLayoutParams(lp);
		mContent.addView(mWebView);
	}

	private class KaixinWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// PROCCESSED closes the dialog and blocks the load. DIALOG_PROCCESS lets the WebView
			// load the URL. Any other value opens the URL in an external activity and keeps the
			// current page.
			int result = mListener.onPageBegin(url);
			switch (result) {
				case RenrenDialogListener.PROCCESSED:
					exit();
					return true ;
				case RenrenDialogListener.DIALOG_PROCCESS:
					return false ;
					
				case RenrenDialogListener.UNPROCCESS:
				default:
					getContext().startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse(url)));
					return true;
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// True means the listener consumed the redirect; stopLoading keeps the redirect target
			// from rendering before the dialog closes.
			boolean result = mListener.onPageStart(url);
			if (result == true) {
				view.stopLoading();
				closeProgress();
				exit();
			} else {
				super.onPageStarted(view, url, favicon);
				showProgress();
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// The error is forwarded but the dialog stays open; only the progress dialog is
			// closed.
			mListener.onReceivedError(errorCode, description, failingUrl);
			closeProgress();
		}

	        @Override
	        public void onReceivedSslError(WebView view, SslErrorHandler handler,
	                SslError error) {
	            // Cancelling aborts the load on any certificate error, and this method sends the
	            // dialog listener no callback.
	            handler.cancel();
	        }

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			mListener.onPageFinished(url);
			closeProgress();

		}

	}

}
