/*
 * Starts PushService through actionStart once the device finishes booting; any other broadcast
 * action is ignored.
 */
package com.milelio.syb.service.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)){
			PushService.actionStart(context);
		}	
	}

}
