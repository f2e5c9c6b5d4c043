/*
 * Keeps a started service alive unless the "notify" preference is explicitly false, in which case
 * each start command stops it; it offers no binding.
 */
package com.milelio.syb.service.push;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.milelio.syb.logic.LogicFace;

/**
 * 推送服务。设备在启动时通过 User/regNotification 注册，推送开关保存在偏好 "notify" 中。
 * 本项目中没有推送服务器，服务只维持运行状态，不建立推送连接。
 */
public class PushService extends Service {

	private static final String ACTION_START = "com.milelio.syb.push.START";

	public static void actionStart(Context ctx) {
		Intent i = new Intent(ctx, PushService.class);
		i.setAction(ACTION_START);
		ctx.startService(i);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// 推送关闭时不保持运行
		if (LogicFace.sPrefer != null && !LogicFace.sPrefer.getBoolean("notify", true)) {
			stopSelf();
			return START_NOT_STICKY;
		}
		// When sPrefer is null or "notify" is unset, the default true applies, so the service is
		// restarted after the system kills it.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
