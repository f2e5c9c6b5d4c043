/*
 * Keeps server switches and timing settings fresh by fetching them on a repeating timer. Each
 * InitTask calls init with initHandler, which sends a RefreshAndInitializeRequest; when the reply
 * arrives initHandler parses it with doInit if the code is 300, then always cancels the previous
 * task and schedules a new one on LogicFace.switch_timer with the delay from node. Once a first
 * task is scheduled the cycle keeps itself going. doInit accepts only result "1000" and copies
 * each field present into node, so absent fields keep their earlier values.
 */
package com.milelio.syb.logic.bookstore;

import android.os.Handler;
import android.os.Message;

import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.logic.model.SystemInitNode;
import com.milelio.syb.service.requestImp.RefreshAndInitializeRequest;
import com.milelio.syb.util.DES;
import com.milelio.syb.util.MyEncode;
import com.milelio.syb.util.Util;
import com.milelio.syb.util.json.JSONException;
import com.milelio.syb.util.json.JSONObject;

import java.util.TimerTask;

public class SystemInitManager {
	/**
	 * The one config object, updated in place and returned by getSwictNode.
	 */
	private SystemInitNode node;
	private static SystemInitManager instance;
	private InitTask task;
	private SystemInitManager() {
		this.node = new SystemInitNode();
	}
	public static SystemInitManager getInstance() {
		if (instance == null)
			instance = new SystemInitManager();
		return instance;
	}
	public SystemInitNode getSwictNode() {
		return this.node;
	}
	/**
	 * A fresh task each time, because a java.util.TimerTask cannot be scheduled a second time.
	 */
	public TimerTask getTask() {
		this.task = new InitTask();
		return task;
	}
	/**
	 * The no-argument Handler binds to the looper of the thread that first calls getInstance.
	 */
	Handler initHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Only what 300 replies are parsed; any other code skips parsing but still reaches the
			// rescheduling below.
			case 300:
				Object object = msg.obj;
				SystemInitManager.this.doInit(object);
				break;
			default:
				break;
			}
			// reschedule the next config reload
			if (task != null)
				task.cancel();
			// The delay comes from the node, so a newly received reloadConfigStamp takes effect
			// for this very reschedule.
			LogicFace.switch_timer.schedule(getTask(), node.getReloadConfigStamp());
		}
	};

	public void doInit(Object object) {
		JSONObject json = (JSONObject) object;
		try {
			if (json.has("result")
					&& json.getString("result").trim().equals("1000")) {
				if (json.has("data")) {
					String data = json.getString("data");
					data = Util.getServiceInternal(DES.decryptDES(data,
							MyEncode.a1()));
					JSONObject temp = new JSONObject(data);
					if (temp.has("noticeVisible")) {
						String visiable = temp.getString("noticeVisible");
						// True only for exactly "1"; any other string turns the switch off.
						this.node.noticeVisible = visiable
								.equals("1");
					}
					if (temp.has("bookInfoAdSwitch")) {
						String visiable = temp.getString("bookInfoAdSwitch");
						this.node.bookInfoAdSwitch = visiable
								.equals("1");
					}
					if (temp.has("coverRefetchStamp")) {
						// The stamps and counts are kept as received strings; conversion is left
						// to the node's getters.
						this.node.coverRefetchStamp = temp
								.getString("coverRefetchStamp");
					}
					if (temp.has("listRefetchStamp")) {
						this.node.listRefetchStamp = temp
								.getString("listRefetchStamp");
					}
					if (temp.has("latestBooksDlCount")) {
						this.node.latestBooksDlCount = temp
								.getString("latestBooksDlCount");
					}
					if (temp.has("minTimeReading")) {
						this.node.minTimeReading = temp
								.getString("minTimeReading");
					}
					if (temp.has("reloadConfigStamp")) {
						this.node.reloadConfigStamp = temp
								.getString("reloadConfigStamp");
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The reply is delivered to the given handler; InitTask passes initHandler, which closes the
	 * refresh loop.
	 */
	public void init(Handler handler) {
		RefreshAndInitializeRequest request = new RefreshAndInitializeRequest();
		request.setHandler(handler);
		request.getJSONResponse();
	}

	/**
	 * Inner class so run can reach init and initHandler of the single instance.
	 */
	private class InitTask extends TimerTask {
		@Override
		public void run() {
			init(initHandler);
		}
	}
}
