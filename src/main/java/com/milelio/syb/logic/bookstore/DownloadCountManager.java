/*
 * Holds one lazily created instance that sends a download count request.
 */
package com.milelio.syb.logic.bookstore;

import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.service.requestImp.DownloadCountRequest;

public class DownloadCountManager {
	private static DownloadCountManager instance;

	private DownloadCountManager() {
	}

	/**
	 * Creates the instance on its first call, without locking.
	 */
	public static DownloadCountManager getInstance(){
		if(instance == null){
			instance = new DownloadCountManager();
		}
		return instance;
	}
	// Sends the download count request, answered to the channel handler
	public void sendRequest(){
		DownloadCountRequest request = new DownloadCountRequest();
		request.setHandler(LogicFace.channelHandler);
		request.getJSONResponse();
		
	}

}
