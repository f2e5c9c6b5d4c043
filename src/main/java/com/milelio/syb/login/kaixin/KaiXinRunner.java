/*
 * Runs one Kaixin HTTP request off the UI thread and hands the outcome to a RequestListener. The
 * constructor builds and shows a progress dialog straight away, so the runner must be created on
 * the UI thread. doInBackground stores either the reply or the exception message in fields.
 * onPostExecute then calls onComplete or onError and dismisses the dialog. Pressing back on the
 * dialog dismisses it and cancels the task.
 */
package com.milelio.syb.login.kaixin;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import com.milelio.syb.R;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Map;

/**
 * 创建async task。防止网络访问被block。
 */
public class KaiXinRunner extends AsyncTask<Void, Long, Boolean> {

	private Kaixin kaixin;
	private Context context;
	private String httpMethod;
	private Bundle parameters;
	private String url;
	private RequestListener listener;
	private Map<String, Object> map;
	private String response;
	private ProgressDialog mProgress;
	private String error;

	public KaiXinRunner(Context context, String url, Bundle parameters, String httpMethod,Map<String, Object> map,
			RequestListener listener) {
		kaixin = Kaixin.getInstance();
		this.context = context;
		this.httpMethod = httpMethod;
		this.parameters = parameters;
		this.url = url;
		this.listener = listener;
		this.map = map;
		// On key down, back dismisses the dialog and cancels the task with interruption, and
		// search is swallowed by returning true. Every other key follows normal dispatch. Because
		// AsyncTask skips onPostExecute for a cancelled task, the listener then gets neither
		// callback.
		mProgress = new ProgressDialog(context) {
		    @Override
		    public boolean dispatchKeyEvent(KeyEvent event) {
		        if (event.getAction() == KeyEvent.ACTION_DOWN) {
		            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
		                dismiss();
		                KaiXinRunner.this.cancel(true);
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

	@Override
    protected Boolean doInBackground(Void... params) {
	    try {            
	            // The comparison is case-sensitive, so only the exact string "POST" goes to
	            // uploadContent with the extra map. "post" or any other method goes through
	            // request.
	            if(httpMethod.equals("POST")){
	                response = kaixin.uploadContent(context, url, parameters, map);   
	            }else{
	                response = kaixin.request(context, url, parameters, httpMethod);
	            }
	            
        } catch (FileNotFoundException e) {
            error = e.getMessage();
            e.printStackTrace();
            return false;
        } catch (MalformedURLException e) {
        	error = e.getMessage();
            e.printStackTrace();
            return false;
        } catch (IOException e) {
        	error = e.getMessage();
            e.printStackTrace();
            return false;
        }

        return true;
    }

	@Override
    protected void onPostExecute(Boolean result) {
		
		// Runs on the UI thread; true means response was assigned in doInBackground.
		if (result) {
			listener.onComplete(response);
		}else{
			listener.onError(error);
		}
		mProgress.dismiss();
    }
	
	public interface RequestListener{
		public void onComplete(String response);
		
		public void onError(String error);
	}

}
