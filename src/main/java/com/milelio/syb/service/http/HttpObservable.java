/*
 * A single shared Observable; noyifyHttp marks it changed and passes the int code to each
 * registered observer, such as ConnectionTask.update.
 */
package com.milelio.syb.service.http;

import java.util.Observable;

public class HttpObservable extends Observable {
	
	private static HttpObservable instance;
	private HttpObservable(){
		
	}
	
	public static HttpObservable getInstance() {
		if (instance == null) {
			instance = new HttpObservable();
		}
		return instance;
	}
	
	public void noyifyHttp(int which) {
		setChanged();
		notifyObservers(which);
	}

}
