/*
 * Runs ConnectionTasks through a TaskQueue against a local HTTP server. A slow request must time
 * out with code 520 while the next two requests still arrive and are answered in the order they
 * were queued. A second test runs a TimeoutTask on a running handle with no task, and passes only
 * if nothing throws.
 */
package com.milelio.syb.service.threadpool;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.milelio.syb.SybTestRunner;
import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.service.http.ConnectionTask;
import com.milelio.syb.service.request.Request;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@RunWith(SybTestRunner.class)
public class TaskQueueTest {

	@Test
	public void runsConnectionTasksInOrderAndReportsATimeoutAs520() throws Exception {
		// Synchronized because the server's handler threads add to it.
		final List<String> arrived = Collections.synchronizedList(new ArrayList<String>());
		// Port 0 lets the system choose a free port, which is read back below.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		ExecutorService executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			arrived.add(path);
			try {
				if (path.equals("/slow")) {
					// Sleeps 3000 ms, well past this request's 500 ms timeout.
					Thread.sleep(3000);
				}
			} catch (InterruptedException e) {
			}
			byte[] body = path.getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			final List<String> answers = new ArrayList<String>();
			final List<Integer> replies = new ArrayList<Integer>();
			Handler handler = new Handler(Looper.getMainLooper()) {
				public void handleMessage(Message msg) {
					// Code 300 carries the response body; every other code is kept as a reply
					// code.
					if (msg.what == 300) {
						answers.add((String) msg.obj);
					} else {
						replies.add(msg.what);
					}
				}
			};
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			TaskQueue queue = new TaskQueue(1);
			for (String path : new String[] { "/slow", "/a", "/b" }) {
				Request request = new Request();
				request.setHandler(handler);
				// Only /slow gets the short 500 ms timeout; /a and /b get 5000 ms.
				ConnectionTask task = new ConnectionTask(request, path.equals("/slow") ? 500 : 5000, handler,
						ConnectionTask.CONNECT_TYPE_JSON, true);
				task.setTimer(LogicFace.timer);
				task.setHttpUrl(base + path);
				queue.addTask(task);
			}
			long deadline = System.currentTimeMillis() + 10000;
			// Messages sent from worker threads reach the handler only when the main looper is
			// idled. The loop stops at two answers or after 10 seconds.
			while (answers.size() < 2 && System.currentTimeMillis() < deadline) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(10);
			}
			// The slow request times out first; the queue's next thread then runs the others in order.
			assertEquals(Integer.valueOf(520), replies.get(0));
			assertEquals(Arrays.asList("/a", "/b"), answers);
			// The server saw /a only after /slow, which shows the tasks were sent in order.
			assertEquals(Arrays.asList("/slow", "/a", "/b"), arrived);
		} finally {
			server.stop(0);
			executor.shutdownNow();
		}
	}

	/** The timeout fires as the worker finishes: the handle still reads running, but its task was released. */
	@Test
	public void aTimeoutFiringAsItsTaskEndsDoesNotThrowOnTheTimer() {
		TaskQueue queue = new TaskQueue(1);
		TaskHandleImpl handle = new TaskHandleImpl(queue, null);
		handle.setState(TaskHandle.TASK_STATE_RUNNING);
		// The handle holds no task, which is the state after the worker has released it.
		new TimeoutTask(queue, handle).run();
	}
}
