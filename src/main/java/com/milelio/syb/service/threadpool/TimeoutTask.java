/*
 * Timer job that fires when a task times out. It reads the handle's state when it runs and asks
 * the queue to terminate the task. It reports RESPONSE_TIMEOUT_ONRUN for a waiting task or
 * RESPONSE_TIMEOUT_RUNNING for a running one, and ignores every other state.
 */
package com.milelio.syb.service.threadpool;

import java.util.TimerTask;

public class TimeoutTask extends TimerTask
{
	private TaskQueue taskQueue		= null;
	private TaskHandleImpl taskHandle	= null;
	
	protected TimeoutTask(TaskQueue taskQueue, TaskHandleImpl taskHandle)
	{
		this.taskQueue = taskQueue;
		this.taskHandle = taskHandle;
	}
	
	@Override
	public void run()
	{
		TaskObject o = null;
		if(taskHandle != null && taskQueue != null)
		{
			switch(taskHandle.getState())
			{
				case TaskHandle.TASK_STATE_WAITING:
					taskQueue.terminateTaskRunning(taskHandle.getTaskThread(), taskHandle);
					taskHandle.getTaskObject().onTaskResponse(TaskObject.RESPONSE_TIMEOUT_ONRUN);
					break;
				case TaskHandle.TASK_STATE_RUNNING:
					o = taskHandle.getTaskObject();
					taskQueue.terminateTaskRunning(taskHandle.getTaskThread(), taskHandle);
					if(o != null)
						o.onTaskResponse(TaskObject.RESPONSE_TIMEOUT_RUNNING);
					break;
				default:break;
			}
		}
	}

}
