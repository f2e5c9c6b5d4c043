/*
 * Runs one Renren REST call off the UI thread and reports it to a RequestListener. The constructor
 * shows a progress dialog at once, so it belongs on the UI thread. doInBackground calls
 * Renren.request and keeps either the reply or the WeiboException. onPostExecute passes that
 * result to onComplete or onError, then dismisses the dialog. Back on the dialog cancels the task,
 * and a cancelled task reaches neither callback.
 */
package com.milelio.syb.login.renren;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.Window;

import com.milelio.syb.R;

/**
 * 异步调用人人网服务的接口，回调类实现RequestListener接口
 */
public class RenrenRunner extends AsyncTask<Void, Long, Boolean> {
	/** 服务器的错误 **/
	private WeiboException exception;

	/** 服务器的返回值 **/
	private String response;

	/** 实际进行操作的Renren实例 **/
	private Renren mWeibo;

	/** 可能的Context **/
	private Context context;

	/** 操作的参数信息 **/
	private WeiboParameters parameters;

	/** HTTP 的操作 GET,POST,DELETE **/
	private String httpMethod;

	/** 数据更新的回调通知 **/
	private RequestListener listener;

	/** 请稍候的对话框 **/
	private ProgressDialog mProgress;

	/**
	 * 构造Runner
	 * 
	 * @param context
	 *            Context
	 * @param params
	 *            操作参数
	 * @param httpMethod
	 *            HTTP的方法：GET,POST,DELETE
	 * @param listener
	 *            服务类的回调接口
	 */
	public RenrenRunner(Context context, WeiboParameters params, String httpMethod,
			RequestListener listener) {
		this.mWeibo = Renren.getInstance();
		this.context = context;
		this.httpMethod = httpMethod;
		this.parameters = params;
		this.listener = listener;
		// On key down, back dismisses and cancels with interruption, and search is swallowed;
		// other keys dispatch normally.
		mProgress = new ProgressDialog(context) {
		    @Override
		    public boolean dispatchKeyEvent(KeyEvent event) {
		        if (event.getAction() == KeyEvent.ACTION_DOWN) {
		            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
		                dismiss();
		                RenrenRunner.this.cancel(true);
		            } else if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
		                return true;
		            }
		        }
		        return super.dispatchKeyEvent(event);
		    }
		};
		mProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mProgress.setMessage(context.getText(R.string.processing));
		mProgress.show();
	}

	/**
	 * 操作需要耗时的API
	 */
	@Override
	protected Boolean doInBackground(Void... arg0) {
		try {
			// Only WeiboException is caught; the method goes to Renren.request, which always
			// targets the single REST endpoint.
			response = mWeibo.request(context, parameters, httpMethod);
		} catch (WeiboException e) {
			exception = e;
			e.printStackTrace();
			return false;
		}

		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// Runs on the UI thread; false means exception holds the caught error.
		if (result) {
		    
			listener.onComplete(response);
		}else{
			listener.onError(exception);
		}
		mProgress.dismiss();
	}

	/**
	 * 请求服务器的回调接口
	 * 
	 */
	public interface RequestListener {
		/**
		 * 请求结果的回调
		 */
		public void onComplete(String response);

		/**
		 * 错误回调
		 * 
		 * @param error
		 *            错误信息
		 */
		public void onError(WeiboException error);
	}

}
