/*
 * Worker thread of the pool. It loops taking a TaskHandleImpl from the queue and runs its
 * TaskObject, then marks it finished, reports success and cancels the handle to release it. It
 * raises the queue's idle count while it waits and lowers it while a task runs.
 */
package com.milelio.syb.service.threadpool;

public class TaskThread extends Thread
{
	private TaskQueue taskQueue	= null;
	private boolean isTerminate	= false;
	
	protected TaskThread(TaskQueue taskQueue)
	{
		this.taskQueue = taskQueue;
	}

	@Override
	public void run()
	{
		TaskHandleImpl task = null;
		
		taskQueue.increaseIdleCount();
		while(true)
		{
			try
			{
				// check max
				if(taskQueue.getThreadCount() > taskQueue.getMaxThreadCount())
					break;
				
				// obtain task
				task = taskQueue.obtainTask(this);
				if (task == null)
					break;
			} catch (InterruptedException e)
			{
				break;
			}
			taskQueue.decreaseIdleCount();
			
			// run task
			try
			{
				TaskObject o = task.getTaskObject();
				if(o != null)
				{
					o.runTask();
					task.setState(TaskHandle.TASK_STATE_FINISHED);
					// The thread counts as idle again before onTaskResponse runs.
					taskQueue.increaseIdleCount();
					o.onTaskResponse(TaskObject.RESPONSE_SUCCESS);
					task.cancel();	// this is end task, release and cancel task 
				}
				else
				{
					taskQueue.increaseIdleCount();
				}
			} catch (RuntimeException e)
			{
				// delete thread
				taskQueue.deleteThread(this);
				// Rethrowing ends the thread and skips the decrement after the loop, which fits
				// because this thread was already not counted idle.
				throw e;
			} catch (InterruptedException e)
			{
				// check terminate: not terminate, continue; terminate, terminate thread
				if (!isTerminate())
				{
					taskQueue.increaseIdleCount();
					continue;
				}
				break;
			}
		}
		taskQueue.decreaseIdleCount();
		
		// delete thread
		taskQueue.deleteThread(this);
	}
	
	public void setTerminate(boolean isTerminate)
	{
		synchronized(this) {
			this.isTerminate = isTerminate;
		}
	}
	
	public synchronized boolean isTerminate()
	{
		return isTerminate;
	}
}
