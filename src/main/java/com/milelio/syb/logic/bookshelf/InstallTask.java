/*
 * Unzips a downloaded book from its savePath into its installPath when run by a TaskQueue, and
 * reports start, success and failure through callbacks on the MyBookNode.
 */
package com.milelio.syb.logic.bookshelf;

import android.os.Handler;

import com.milelio.syb.logic.model.MyBookNode;
import com.milelio.syb.service.database.FileHelper;
import com.milelio.syb.service.threadpool.TaskObject;
import com.milelio.syb.util.Util;

import java.io.File;
import java.util.TimerTask;

public class InstallTask  implements TaskObject{

	
	private  MyBookNode myBookNode;
	
	private  String zipPath;
	
	private  String targetPath;
	
	
	/**
	 * Both paths are captured at construction, so later changes to the node's savePath or
	 * installPath do not affect a queued task.
	 */
	public InstallTask(MyBookNode myBookNode, Handler msgHandler){
		this.myBookNode = myBookNode;
		this.zipPath = myBookNode.savePath;
		this.targetPath = myBookNode.installPath;
	}
	
	@Override
	public void runTask() {
		
		// Exceptions are printed and swallowed, so a throw after startInstallCallBack reaches
		// neither the success nor the fail callback.
		try{
			installBook();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	
	private void installBook(){
		myBookNode.startInstallCallBack();
		File file = new File(targetPath);
		if(!FileHelper.isFileExist(file)){
			file.mkdirs();
		}
		if(Util.openZip(zipPath, targetPath)){
			myBookNode.installSucessCallBack();
		}else{
			myBookNode.installFailCallBack();
		}
		
	}
	
	
	
	/**
	 * The cancel, response and timeout hooks of TaskObject do nothing for this task.
	 */
	@Override
	public void onCancelTask() {
		
	}

	@Override
	public void onTaskResponse(int responseCode) {
		
	}

	@Override
	public void setTimeoutTask(TimerTask timerTask) {
		
	}

	@Override
	public void startTimeoutTimer() {
		
	}

	@Override
	public void stopTimeoutTimer() {
		
	}

}
