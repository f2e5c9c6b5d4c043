/*
 * Base for the app's API calls. Subclasses build a form-style body with createHead and addTs, and
 * one of the send methods wraps it in a ConnectionTask and queues it on the ConnectionLogic
 * singleton. Every send method does nothing until setHandler has supplied a Handler, and that
 * Handler also receives the error and timeout messages from the IStatusListener callbacks. The
 * timestamp that addTs records is copied onto each POST task, so it has to be generated before the
 * send call.
 */
package com.milelio.syb.service.request;

import android.os.Handler;

import com.milelio.syb.logic.FusionCode;
import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.service.http.ConnectionLogic;
import com.milelio.syb.service.http.ConnectionTask;
import com.milelio.syb.service.http.HttpObservable;
import com.milelio.syb.service.http.IStatusListener;
import com.milelio.syb.util.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.Random;

public class Request implements IStatusListener{
	/**
	 * Public endpoint used by every send method; subclasses that call another host overwrite it
	 * before sending.
	 */
	public String interfaceUrl = "http://service.reader.example:82/";
	/**
	 * Seconds value from the latest addTs call. POST senders copy it into the task, and it stays 0
	 * until addTs runs.
	 */
	private long timetap;
	private Handler handler;	

	public Request() {
		super();
	}
	
	public Request(String url) {
		super();
		this.interfaceUrl = url;
	}
	
	/**
	 * Returns the fixed prefix of every POST body; callers append the URL-encoded JSON right after
	 * the trailing APIDATA= so it becomes that parameter's value.
	 */
	protected String createHead(){
		StringBuffer sb = new StringBuffer();
		sb.append("API=android&").append("VER=" + FusionCode.version+ "&APIDATA=");
		return sb.toString();
	}
	
	// 写入秒级时间戳，并记为本次请求的时间
	protected void addTs(JSONObject api_data) throws Exception{
		Random ran = new Random();
		// Adds two random values of 0 to 9 ms before the integer division, so a time just short of
		// a second boundary can round up: 12995 ms plus 3 and 4 gives 13002, stored as 13.
		String ts = String.valueOf((System.currentTimeMillis()+ran.nextInt(10)+ran.nextInt(10))/1000);
		// Kept so that later POST sends can stamp the same seconds value onto the ConnectionTask.
		timetap = Long.parseLong(ts);
		api_data.put("ts", ts);
	}
	
	/**
	 * GET to interfaceUrl with no body and no timestamp; it is dropped silently when no Handler is
	 * set.
	 */
	public void sendGetRequest(){
		if(handler != null){
			ConnectionTask ct = new ConnectionTask(this,10000,handler,0,true);
			ct.setTimer(LogicFace.timer);
			ct.setHttpUrl(interfaceUrl);
			ConnectionLogic.getInstance().addRequest(ct);
		}
	}
	
	public void sendPostRequest(String data,boolean action){
		if(handler != null){
			ConnectionTask ct = new ConnectionTask(this,10000,handler,0,false);
			// Arguments are evaluated before this method runs, so a body built with addTs has
			// already set timetap here.
			ct.setTimeTab(timetap);
			ct.setTimer(LogicFace.timer);
			ct.setHttpUrl(interfaceUrl);
			try {
				// Every Java platform must support UTF-8, so the empty catch below is not reached
				// in practice.
				byte[] temp = data.getBytes("utf-8");
				ct.setDataBuf(temp);
			} catch (UnsupportedEncodingException e) {
			}
			ConnectionLogic.getInstance().addRequest(ct);
			// Only when action is true is the task also registered with HttpObservable, and only
			// after it is queued.
			if(action){
				HttpObservable.getInstance().addObserver(ct);
			}
		}
	}
	
	/**
	 * Unlike sendPostRequest, this always registers the task as an observer, and does so before
	 * the task goes onto the upload queue rather than the normal one.
	 */
	public void sendInitPostRequest(String data){
		if(handler != null){
			ConnectionTask ct = new ConnectionTask(this,10000,handler,0,false);
			ct.setTimeTab(timetap);
			ct.setTimer(LogicFace.timer);
			ct.setHttpUrl(interfaceUrl);
			try {
				byte[] temp = data.getBytes("utf-8");
				ct.setDataBuf(temp);
			} catch (UnsupportedEncodingException e) {
			}
			HttpObservable.getInstance().addObserver(ct);
			ConnectionLogic.getInstance().addUploadRequest(ct);
		}
	}
	
	public void sendUploadPostRequest(String data,byte[]image,String start,String end){
		if(handler != null){
			ConnectionTask ct = new ConnectionTask(this,10000,handler,0,false);
			ct.setTimeTab(timetap);
			ct.setTimer(LogicFace.timer);
			ct.setHttpUrl(interfaceUrl);
			try {
				byte[] temp = data.getBytes("utf-8");
				// The body is the UTF-8 form data followed directly by the raw image bytes. For
				// example, 20 bytes of data and 100 of image make a 120-byte buffer with the image
				// starting at offset 20. A null image throws here.
				byte[] buffer = new byte[temp.length+image.length];
				System.arraycopy(temp, 0, buffer, 0, temp.length);
				System.arraycopy(image, 0, buffer, temp.length, image.length);
				ct.setDataBuf(buffer);
				// start and end must be decimal integers. The catch below does not handle
				// NumberFormatException, so a bad value leaves the method without queuing the
				// task.
				ct.setPostFragment(Integer.parseInt(start), Integer.parseInt(end));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			ConnectionLogic.getInstance().addUploadRequest(ct);
		}
	}
	
	public void sendProductPostRequest(String data){
		if(handler != null){
			ConnectionTask ct = new ConnectionTask(this,10000,handler,0,false);
			ct.setTimeTab(timetap);
			ct.setTimer(LogicFace.timer);
			ct.setHttpUrl(interfaceUrl);
			// Tags the task with the product id currently held by LogicFace and sends it through
			// the separate product queue.
			ct.setProductId(LogicFace.getInstance().product_req_id);
			try {
				byte[] temp = data.getBytes("utf-8");
				ct.setDataBuf(temp);
			} catch (UnsupportedEncodingException e) {
			}
			ConnectionLogic.getInstance().addProductRequest(ct);
		}
	}
	
	public void sendPicRequest(){
		if(handler != null){
			// The fourth constructor argument is 2 here, against 0 in the text requests.
			ConnectionTask ct = new ConnectionTask(this,10000,handler,2,true);
			ct.setTimer(LogicFace.timer);
			ct.setHttpUrl(interfaceUrl);
			ConnectionLogic.getInstance().addRequest(ct);
		}
	}	
	
	public void sendShelfPicRequest(String book_id){
		if(handler != null){
			ConnectionTask ct = new ConnectionTask(this,10000,handler,2,true);
			ct.setTimer(LogicFace.timer);
			ct.setHttpUrl(interfaceUrl);
			// Same as sendPicRequest, but also marks the image type and attaches the book id.
			ct.setImageType(true);
			ct.setBook_id(book_id);
			ConnectionLogic.getInstance().addRequest(ct);
		}
	}
	
	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onConnError(int type, String message) {
		if(handler!= null){
			// The message must be a decimal number. It is posted under what 500 with the parsed
			// value as arg1 and the raw string as obj; a non-numeric message throws
			// NumberFormatException.
			Integer productId = Integer.parseInt(message);
			handler.sendMessage(handler.obtainMessage(500,productId.intValue(),0, message));
		}
	}

	@Override
	public void onTimeOut(int type, String message) {
		if(handler!= null){
			Integer productId = Integer.parseInt(message);
			// Same as onConnError but uses what 520, so the Handler can tell timeouts apart from
			// connection errors.
			handler.sendMessage(handler.obtainMessage(520,productId.intValue(),0, message));
		}
	}
}
