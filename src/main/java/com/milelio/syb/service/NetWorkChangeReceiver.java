/*
 * On each broadcast it shows a no-network confirmation dialog, but only when LogicFace has a
 * current activity and Util reports that no network is available.
 */
package com.milelio.syb.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.milelio.syb.R;
import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.util.DialogUtil;
import com.milelio.syb.util.Util;

public class NetWorkChangeReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (LogicFace.currentActivity != null && !Util.isNetworkAvailable(context)) {
			DialogUtil.showNetWorkConfirm(R.string.tip_no_network); 
		}
	}
}
