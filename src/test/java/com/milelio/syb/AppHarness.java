package com.milelio.syb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.milelio.syb.stubserver.StoreServer;
import com.milelio.syb.ui.activity.HomeActivity;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The app as the device hosts it, a rule around each test: storage mounted, the server's stand-in on a free port of
 * this machine and the proxy setting pointing the app's URLs at it; start() then starts Main as the launcher does.
 */
public class AppHarness extends ExternalResource {
	public StoreServer server;

	@Override
	protected void before() throws Exception {
		server = new StoreServer(0, "stubs/server/store-data.json");
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** Starts Main and runs its start sequence until it opens HomeActivity, which is then started and shown. */
	public HomeActivity start() throws Exception {
		final Main main = Robolectric.buildActivity(Main.class).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
				return main.isFinishing();
			}
		});
		Intent home = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(HomeActivity.class, home).setup().get();
	}

	/** Starts an activity that the app has asked for with startActivity. */
	public static <T extends Activity> T follow(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		while (intent != null && !type.getName().equals(intent.getComponent().getClassName())) {
			intent = shadowOf(from).getNextStartedActivity();
		}
		if (intent == null) {
			throw new AssertionError(type.getSimpleName() + " was not started");
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Runs the main looper until the condition holds: the app's worker threads post their answers to it. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** Runs the main looper, its clock included, until the app asks for an activity (some open after a delay). */
	public static void awaitStart(final Activity from) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				return shadowOf(from).peekNextStartedActivity() != null;
			}
		});
	}

	@Override
	protected void after() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop();
	}
}
