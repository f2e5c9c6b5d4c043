/*
 * Parses an installed EPUB book from the node's installPath when run by a TaskQueue, and reports
 * start, success and failure through callbacks on the MyBookNode.
 */
package com.milelio.syb.logic.bookshelf;

import android.os.Handler;

import com.milelio.syb.R;
import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.logic.model.EpubParser;
import com.milelio.syb.logic.model.MyBookNode;
import com.milelio.syb.service.threadpool.TaskObject;
import com.milelio.syb.util.DialogUtil;

import java.util.TimerTask;

public class ParseTask implements TaskObject{
	
	private  MyBookNode myBookNode;
	
	
	private  String targetPath;
	
	public ParseTask(MyBookNode myBookNode, Handler msgHandler){
		this.myBookNode = myBookNode;
		this.targetPath = myBookNode.installPath;
	}
	
	@Override
	public void runTask() {
		// Anything that escapes parseBook is dropped without logging.
		try{
			parseBook();
		}catch(Exception e){
			
		}

	}
	
	private void parseBook(){
		myBookNode.startParseCallBack();
		// An exception is printed and reported as a parse failure. An OutOfMemoryError also sets
		// LogicFace.isOutOfMemory and shows the memory tip dialog on LogicFace.currentActivity
		// before reporting failure.
		try {
			EpubParser epubParser = new EpubParser();
			epubParser.getEpubString(myBookNode, targetPath);
			myBookNode.parseSuccessCallBack();
		}catch (Exception e) {
			e.printStackTrace();
			myBookNode.parseFailedCallBack();
		}catch(OutOfMemoryError e) {
			LogicFace.isOutOfMemory = true;
			DialogUtil.confirmDialogKill(LogicFace.currentActivity, R.string.tip_memory_out);
			myBookNode.parseFailedCallBack();
		}
	}
	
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
