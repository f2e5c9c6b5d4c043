package com.milelio.syb.service.http;

/**
 * Interface used to observe the state of connection. 
 * 
 * */
public interface IHttpListener {

	/**
	 * When download start do this.
	 * */
	void startDownloadCallback();
	
	/**
	 * When download is set off.
	 * */
	void canceledCallback();
	
	/**
	 * When download is set off.(paused) 
	 * */
	void pausedCallback();
	
	/**
	 * The network is not good.
	 * */
	void onError(int responseCode, String exception);

	/**
	 * On success download .
	 * */
	void successDownloadCallback();
	
	/**
	 *	Set progress listener to know currently download's progress.
	 *	@param getLength, fileLength.
	 *	@param totaLength, total file length. 
	 * */
	void onProgressChanged(long getLength, long totalLength);
}
