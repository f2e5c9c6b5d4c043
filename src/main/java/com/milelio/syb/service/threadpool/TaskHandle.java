package com.milelio.syb.service.threadpool;

/**
 * 任务执行状态句柄，用于提供任务执行状态的控制功能
 */
public interface TaskHandle {
	/** 任务处于初始状态：即未执行 */
	public static final int TASK_STATE_INITIALIZE	= 0;
	/** 任务处于等待状态：已经加入队列等待执行 */
	public static final int TASK_STATE_WAITING		= 1;
	/** 任务处于运行状态 */
	public static final int TASK_STATE_RUNNING		= 2;
	/** 任务处于完成状态 */
	public static final int TASK_STATE_FINISHED		= 3;
	/** 任务处于取消完成状态：任能取消任务操作成功返回 */
	public static final int TASK_STATE_CANCEL		= 4;
	/** 任务正处于取消状态：取消任务操作未返回 */
	public static final int TASK_STATE_CANCELRUNNING= 5;
	
	/**
	 * 取消任务执行
	 * @return 返回true表示取消任务执行成功，否则返回false
	 */
	public boolean cancel(); // true:cancel successed, false:cancel failed 
	
	/**
	 * 获取任务内容
	 * @return 任务内容
	 */
	public TaskObject getTaskObject();
	/**
	 * 获取任务执行状态
	 * @return 任务执行状态
	 */
	public int getState();
}
