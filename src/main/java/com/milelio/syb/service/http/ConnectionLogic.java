/*
 * Keeps one shared instance with three task queues and sends each ConnectionTask to one of them by
 * the add method called: ordinary requests and uploads go to queues built with 10, and
 * pre-production requests to a queue built with 1.
 */
package com.milelio.syb.service.http;

import com.milelio.syb.service.threadpool.TaskQueue;

public class ConnectionLogic {

	private static ConnectionLogic instance;
	private final static int maxCount = 10;

     // 请求普通队列
	private TaskQueue requestQueue;
	private TaskQueue uploadQueue;
	// 请求预产的队列
	private TaskQueue productQueue;
	
	private ConnectionLogic(){
		requestQueue = new TaskQueue(maxCount);
		uploadQueue = new TaskQueue(maxCount);
		productQueue = new TaskQueue(1);
	}

	/**
	 * Synchronized so that callers racing on first use still get a single instance.
	 */
	public static synchronized ConnectionLogic getInstance() {
		if (instance == null) {
			instance = new ConnectionLogic();
		}
		return instance;
	}

	public void addRequest(ConnectionTask req) {
		if(requestQueue!=null){
			requestQueue.addTask(req);
		}
	}

	public void addUploadRequest(ConnectionTask req) {
		if(uploadQueue!=null){
			uploadQueue.addTask(req);
		}
	}

	public void addProductRequest(ConnectionTask req) {
		if(productQueue != null){
			productQueue.addTask(req);
		}
	}
}
