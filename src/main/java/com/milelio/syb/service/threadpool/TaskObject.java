package com.milelio.syb.service.threadpool;

import java.util.TimerTask;

public interface TaskObject {
	public static final int RESPONSE_SUCCESS	= 0;
	public static final int RESPONSE_TIMEOUT_ONRUN		= 1;
	public static final int RESPONSE_TIMEOUT_RUNNING	= 2;
	
	/**
	 * 任务处理回调执行，该函数有线程池的任务线程执行，因此需要注意于其它线程配合问题，如：数据一致性，同步等
	 */
	public void runTask() throws InterruptedException;
	
	public void onTaskResponse(int responseState);
	
	/**
	 * 在任务加入队列前，该函数需要设置一个超时任务，主要用于超时使用。完整的超时任务包括：超时使用时间，以及超时要执行的任务内容
	 * @param timeoutTask 超时任务
	 * 
	 * <p><b>Example:</b><blockquote><pre>
	 * public void setTimeoutTask(TimerTask timeoutTask)
	 * {
	 *     this.timeoutTask = timeoutTask;
	 * }
	 * </pre></blockquote><p>
	 */
	public void setTimeoutTask(TimerTask timeoutTask);

	/**
	 * 开始执行超时计时，一旦开始计时，超时要等于并不等待任务runTask执行是否结束。系统会在预设时间后无论任务是否执行结束都会执行超时后的内容
	 * 
	 * <p><b>Example:</b><blockquote><pre>
	 * public void startTimeoutTimer()
	 * {
	 *     long timeout = 30000;
	 *     worker.startTimeoutTimer(timeout);
	 * }
	 * </pre></blockquote><p>
	 */
	public void startTimeoutTimer();

	/**
	 * 停止超时计时，停止计时后不会执行setTimeoutTask中设置的任务
	 * 
	 * <p><b>Example:</b><blockquote><pre>
	 * public void stopTimeoutTimer()
	 * {
	 *     worker.stopTimeoutTimer();
	 * }
	 * </pre></blockquote><p>
	 */
	public void stopTimeoutTimer();
	
	/**
	 * 任务取消时会回调用该函数。该函数主要是做取消任务的善后工作
	 */
	public void onCancelTask();
}
