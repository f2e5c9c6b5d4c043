/*
 * Runs queued TaskObjects in first-in-first-out order on at most maxThreadCount daemon
 * TaskThreads, with all shared state guarded by the queue's own monitor. addTask wraps each object
 * in a handle, appends it and wakes waiting threads. Workers pull handles through obtainTask and
 * wait up to a minute when the queue is empty. idleCount, changed through increaseIdleCount and
 * decreaseIdleCount, decides whether a new thread is needed. Cancelling a running task interrupts
 * its thread and drops it, then starts a replacement if work is still queued.
 */
package com.milelio.syb.service.threadpool;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 任务队列：按加入顺序执行任务，最多同时运行 maxThreadCount 个任务线程
 */
public class TaskQueue {
	/** 空闲线程等待新任务的时间，超时后线程结束 */
	private static final long IDLE_TIMEOUT = 60 * 1000;

	private final LinkedList<TaskHandleImpl> tasks = new LinkedList<TaskHandleImpl>();
	private final List<TaskThread> threads = new ArrayList<TaskThread>();
	private final int maxThreadCount;
	private int idleCount = 0;

	public TaskQueue(int maxThreadCount) {
		this.maxThreadCount = maxThreadCount;
	}

	/**
	 * 加入任务。超时任务在任务可能开始运行之前设置好，由任务自己开始计时
	 */
	public synchronized TaskHandle addTask(TaskObject o) {
		TaskHandleImpl handle = new TaskHandleImpl(this, o);
		// The timeout task is attached before the handle is queued and notified, so no worker can
		// pick up the object without it.
		o.setTimeoutTask(new TimeoutTask(this, handle));
		handle.setState(TaskHandle.TASK_STATE_WAITING);
		tasks.addLast(handle);
		startThreadIfNeeded();
		notifyAll();
		return handle;
	}

	/** 没有空闲线程且未达上限时启动新线程 */
	private void startThreadIfNeeded() {
		// A thread is added only when work is pending, no thread counts as idle and the cap is not
		// reached; with maxThreadCount 0 no thread is ever started.
		if (!tasks.isEmpty() && idleCount <= 0 && threads.size() < maxThreadCount) {
			TaskThread thread = new TaskThread(this);
			thread.setDaemon(true);
			threads.add(thread);
			thread.start();
		}
	}

	/**
	 * 取出下一个任务，队列为空时等待；线程被终止或空闲超时返回 null
	 */
	protected synchronized TaskHandleImpl obtainTask(TaskThread thread) throws InterruptedException {
		// The deadline is fixed once, so wakeups that find no task only shorten the remaining
		// wait, and after 60 s in total without a task the thread gets null.
		long deadline = System.currentTimeMillis() + IDLE_TIMEOUT;
		while (tasks.isEmpty() && !thread.isTerminate()) {
			long wait = deadline - System.currentTimeMillis();
			if (wait <= 0) {
				return null;
			}
			wait(wait);
		}
		if (thread.isTerminate()) {
			return null;
		}
		TaskHandleImpl handle = tasks.removeFirst();
		handle.setState(TaskHandle.TASK_STATE_RUNNING);
		handle.setTaskThread(thread);
		return handle;
	}

	protected synchronized void increaseIdleCount() {
		idleCount++;
	}

	protected synchronized void decreaseIdleCount() {
		idleCount--;
	}

	protected synchronized int getThreadCount() {
		return threads.size();
	}

	protected int getMaxThreadCount() {
		return maxThreadCount;
	}

	protected synchronized void deleteThread(TaskThread thread) {
		threads.remove(thread);
		// Starting a thread here lets queued tasks keep a worker after one exits.
		startThreadIfNeeded();
	}

	protected synchronized boolean removeTask(TaskHandleImpl handle) {
		return tasks.remove(handle);
	}

	/**
	 * 终止等待中或运行中的任务；运行中任务的线程被中断并由新线程接替后面的任务
	 */
	protected synchronized void terminateTaskRunning(TaskThread thread, TaskHandleImpl handle) {
		// A handle still in the queue, or one with no thread, is only marked cancelled. Otherwise
		// its thread is flagged, interrupted and removed, so a replacement takes the remaining
		// tasks.
		if (tasks.remove(handle) || thread == null) {
			handle.setState(TaskHandle.TASK_STATE_CANCEL);
			return;
		}
		handle.setState(TaskHandle.TASK_STATE_CANCELRUNNING);
		thread.setTerminate(true);
		thread.interrupt();
		threads.remove(thread);
		startThreadIfNeeded();
	}
}
