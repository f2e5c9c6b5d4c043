// Stand-in for the UnionPay UPOMP plug-in's base activity: the plug-in runs inside the app, so its resources are
// looked up by name in the running app's own package.
package com.unionpay.upomp.tbow.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class MyBaseActivity extends Activity {
	private static Context app;

	/** The host app's package name. The stand-in doesn't need it: it asks the running app for its resources. */
	public static void setPackageName(String packageName) {
	}

	public static int getResourceId(String type, String name) {
		return app.getResources().getIdentifier(name, type, app.getPackageName());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = getApplicationContext();
	}
}
