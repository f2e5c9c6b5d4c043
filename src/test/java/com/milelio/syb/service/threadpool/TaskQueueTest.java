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
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

@RunWith(SybTestRunner.class)
public class TaskQueueTest {

	@Test
	public void runsConnectionTasksInOrderAndReportsATimeoutAs520() throws Exception {
		final List<String> arrived = Collections.synchronizedList(new ArrayList<String>());
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			arrived.add(path);
			try {
				if (path.equals("/slow")) {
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
			final List<String> replies = new ArrayList<String>();
			Handler handler = new Handler(Looper.getMainLooper()) {
				public void handleMessage(Message msg) {
					replies.add(msg.what == 300 ? (String) msg.obj : String.valueOf(msg.what));
				}
			};
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			TaskQueue queue = new TaskQueue(1);
			for (String path : new String[] { "/slow", "/a", "/b" }) {
				Request request = new Request();
				request.setHandler(handler);
				ConnectionTask task = new ConnectionTask(request, 500, handler, ConnectionTask.CONNECT_TYPE_JSON, true);
				task.setTimer(LogicFace.timer);
				task.setHttpUrl(base + path);
				queue.addTask(task);
			}
			long deadline = System.currentTimeMillis() + 10000;
			while (!(replies.contains("/a") && replies.contains("/b")) && System.currentTimeMillis() < deadline) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(10);
			}
			assertEquals("520", replies.get(0));
			assertEquals(replies.indexOf("/a") + 1, replies.indexOf("/b"));
			assertEquals("/slow", arrived.get(0));
			assertEquals("/a", arrived.get(1));
			assertEquals("/b", arrived.get(2));
		} finally {
			server.stop(0);
		}
	}
}
