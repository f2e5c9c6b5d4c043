/*
 * Checks that PushService is started twice: once by the app's start-up and once by a
 * boot-completed broadcast.
 */
package com.milelio.syb.service.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.milelio.syb.AppHarness;
import com.milelio.syb.SybTestRunner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(SybTestRunner.class)
public class PushServiceTest {
	@Rule
	public final AppHarness app = new AppHarness();

	/** The home screen starts the push service, and so does the device's boot through BootReceiver. */
	@Test
	public void homeAndBootStartThePushService() throws Exception {
		Application context = RuntimeEnvironment.getApplication();
		app.start();
		// getNextStartedService removes the service it returns, so the check after the broadcast
		// sees only the service started by boot.
		assertEquals(PushService.class.getName(), shadowOf(context).getNextStartedService().getComponent().getClassName());

		context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// The broadcast is delivered only when the main looper runs its queued work.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(PushService.class.getName(), shadowOf(context).getNextStartedService().getComponent().getClassName());
	}
}
