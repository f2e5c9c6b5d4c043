/*
 * Fetches the latest app version details from the server. getVersion sends a VersionRequest whose
 * reply goes to the handler given to registerHandler, and the caller then hands that reply object
 * to doVersion. doVersion accepts only result "1000", decrypts the data field the same way the
 * other managers do, and returns a VersionInfo with version, url and force filled in where
 * present; any other case returns null.
 */
package com.milelio.syb.logic.bookstore;

import android.os.Handler;

import com.milelio.syb.logic.model.store.VersionInfo;
import com.milelio.syb.service.requestImp.VersionRequest;
import com.milelio.syb.util.DES;
import com.milelio.syb.util.MyEncode;
import com.milelio.syb.util.Util;
import com.milelio.syb.util.json.JSONException;
import com.milelio.syb.util.json.JSONObject;

public class VersionManager {
	/**
	 * 对象
	 */
	private static VersionManager instance;
	/**
	 * Null until registerHandler is called; getVersion passes whatever is set at that moment.
	 */
	private Handler handler;

	private VersionManager() {
		this.handler = null;
	}
	public static VersionManager getInstance() {
		if (instance == null)
			instance = new VersionManager();
		return instance;
	}
	public void registerHandler(Handler handler) {
		this.handler = handler;
	}
	/**
	 * Null when result is missing or not "1000" after trimming, when data is absent, or when
	 * decrypting or parsing throws.
	 */
	public VersionInfo doVersion(Object object) {
		JSONObject json = (JSONObject) object;
		if (json.has("result")) {
			try {
				if (json.getString("result").trim().equals("1000")) {
					if (json.has("data")) {
						String data = json.getString("data");
						data = Util.getServiceInternal(DES.decryptDES(data,
								MyEncode.a1()));
						JSONObject temp = new JSONObject(data);
						if (temp != null) {
							VersionInfo result = new VersionInfo();
							if (temp.has("version")) {
								result.version = temp.getString("version");
							}
							if (temp.has("url")) {
								result.url = temp.getString("url");
							}
							if (temp.has("force")) {
								result.force = temp.getString("force");
							}
							// Fields missing from the reply keep VersionInfo's defaults.
							return result;
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	/**
	 * 取得版本信息
	 */
	public void getVersion() {
		VersionRequest request = new VersionRequest();
		request.setHandler(this.handler);
		request.getJSONResponse();
	}
}
