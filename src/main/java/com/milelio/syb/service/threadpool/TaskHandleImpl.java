/*
 * Tracks one task for the queue: its TaskObject, its state and the TaskThread running it, which
 * the queue and the worker threads set through the protected setters. cancel acts according to the
 * state and then drops the TaskObject reference, so getTaskObject returns null afterwards.
 */
package com.milelio.syb.service.threadpool;

public class TaskHandleImpl implements TaskHandle
{
	private TaskQueue taskQueue	= null;
	private TaskObject taskObject	= null;
	private TaskThread taskThread	= null;
	private int state		= TASK_STATE_INITIALIZE;

	protected TaskHandleImpl(TaskQueue taskQueue, TaskObject taskObject)
	{
		this.taskQueue = taskQueue;
		this.taskObject = taskObject;
	}

	@Override
	public boolean cancel()
	{
		boolean ret = false;
		// Without a queue nothing happens and cancel returns false.
		if(taskQueue != null)
		{
			// stop timeout timer
			if(taskObject != null)
				taskObject.stopTimeoutTimer();

			// Only a waiting task's result depends on removeTask. A running task is terminated on
			// its thread and reported as cancelled, while an initial or finished task returns
			// false.
			switch(state)
			{
				case TASK_STATE_INITIALIZE:
					break;
				case TASK_STATE_WAITING:
					ret = taskQueue.removeTask(this);
					taskObject.onCancelTask();
					break;
				case TASK_STATE_RUNNING:
					// terminate task running
					taskQueue.terminateTaskRunning(this.taskThread, this);
					taskObject.onCancelTask();
					ret = true;
					break;
				case TASK_STATE_FINISHED:
					taskQueue.removeTask(this);
					break;
				case TASK_STATE_CANCEL:
					taskQueue.removeTask(this);
					ret = true;
					break;
				case TASK_STATE_CANCELRUNNING:
					taskQueue.removeTask(this);
					ret = true;
					break;
			}
			taskObject = null;
		}
		return ret;
	}

	@Override
	public TaskObject getTaskObject()
	{
		return taskObject;
	}

	protected TaskThread getTaskThread()
	{
		return taskThread;
	}
	protected void setTaskThread(TaskThread taskThread)
	{
		this.taskThread = taskThread;
	}
	
	protected void setState(int state)
	{
		this.state = state;
	}
	
	@Override
	public int getState()
	{
		return state;
	}
}
