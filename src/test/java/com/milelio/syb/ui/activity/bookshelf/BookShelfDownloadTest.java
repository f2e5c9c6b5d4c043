package com.milelio.syb.ui.activity.bookshelf;

import static org.junit.Assert.assertEquals;

import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.milelio.syb.AppHarness;
import com.milelio.syb.R;
import com.milelio.syb.SybTestRunner;
import com.milelio.syb.logic.model.MyBookNode;
import com.milelio.syb.ui.activity.HomeActivity;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CountDownLatch;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowEnvironment;

/** A download on the shelf shows its state, pauses and resumes with a tap, and is retried after an error. */
@RunWith(SybTestRunner.class)
public class BookShelfDownloadTest {
	@Rule
	public final AppHarness app = new AppHarness();

	@Test
	public void aFailedDownloadIsRetriedAndAPausedOneResumesToReady() throws Exception {
		HomeActivity home = app.start();
		ListView shelf = Shelf.open(home);

		// the storage is taken out while the book comes in: the download fails, a tap offers it again
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		MyBookNode failed = Shelf.fetch("101", "山城旧事", "11", "林远");
		Shelf.await(failed, MyBookNode.STATUS_DOWNLOAD_FAILED);
		assertEquals(View.VISIBLE, icon(shelf, R.id.down_error));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shelf.performItemClick(null, 0, 0);
		Shelf.yes();
		Shelf.await(failed, MyBookNode.STATUS_PARSE_SUCCESS);
		assertEquals(View.INVISIBLE, icon(shelf, R.id.progressbar));

		// a slow network: the download is under way when the user taps it
		CountDownLatch slow = slowNetwork();
		MyBookNode paused = Shelf.fetch("103", "四季手记", "12", "苏晴");
		Shelf.await(paused, MyBookNode.STATUS_DOWNLOADING);
		assertEquals(View.VISIBLE, icon(shelf, R.id.down_stop));
		shelf.performItemClick(null, 0, 0);
		slow.countDown();
		Shelf.await(paused, MyBookNode.STATUS_PAUSE);
		assertEquals(View.VISIBLE, icon(shelf, R.id.down_continue));
		shelf.performItemClick(null, 0, 0);
		Shelf.await(paused, MyBookNode.STATUS_PARSE_SUCCESS);
		assertEquals(View.INVISIBLE, icon(shelf, R.id.down_continue));
	}

	/** The visibility of a view in the shelf's first row, as the adapter binds it now. */
	private static int icon(ListView shelf, int id) {
		return shelf.getAdapter().getView(0, null, shelf).findViewById(id).getVisibility();
	}

	/** A proxy on this machine that passes each connection on to the server's stand-in once the latch is down. */
	private CountDownLatch slowNetwork() throws Exception {
		final CountDownLatch go = new CountDownLatch(1);
		final ServerSocket relay = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		daemon(new Runnable() {
			public void run() {
				try {
					while (true) {
						final Socket client = relay.accept();
						daemon(new Runnable() {
							public void run() {
								try {
									go.await();
									Socket server = new Socket(InetAddress.getLoopbackAddress(), app.server.port());
									pipe(client.getInputStream(), server.getOutputStream());
									server.getInputStream().transferTo(client.getOutputStream());
									client.close();
									server.close();
								} catch (Exception e) {
								}
							}
						});
					}
				} catch (Exception e) {
				}
			}
		});
		System.setProperty("http.proxyPort", String.valueOf(relay.getLocalPort()));
		return go;
	}

	private static void pipe(final InputStream in, final OutputStream out) {
		daemon(new Runnable() {
			public void run() {
				try {
					in.transferTo(out);
				} catch (Exception e) {
				}
			}
		});
	}

	private static void daemon(Runnable r) {
		Thread t = new Thread(r);
		t.setDaemon(true);
		t.start();
	}
}
