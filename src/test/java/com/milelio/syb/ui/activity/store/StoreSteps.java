package com.milelio.syb.ui.activity.store;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.milelio.syb.AppHarness;
import com.milelio.syb.R;
import com.milelio.syb.logic.FusionCode;
import com.milelio.syb.logic.model.store.BookListItem;
import com.milelio.syb.ui.activity.HomeActivity;
import com.milelio.syb.util.DES;
import com.milelio.syb.util.MyEncode;
import com.milelio.syb.util.json.JSONObject;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Steps the store's tests share: a reader's actions on the server, and a user's on the app's screens. */
public class StoreSteps {
	/** What another client sends to the server: the reply's data, decrypted. */
	public static JSONObject call(AppHarness app, String cmd, String opt, String... pairs) throws Exception {
		JSONObject data = new JSONObject();
		for (int i = 0; i < pairs.length; i += 2) {
			data.put(pairs[i], pairs[i + 1]);
		}
		return new JSONObject(DES.decryptDES(app.server.store.handle(cmd, opt, data, null).getString("data"), MyEncode.a1()));
	}

	/** Registers a reader with the password secret1; returns the reader's user id. */
	public static String register(AppHarness app, String name) throws Exception {
		return call(app, "User", "doRegister", "user_name", name, "pwd", "secret1").getString("user_id");
	}

	/** The recommendation list, once its first page is there. */
	public static ListView recommendations(HomeActivity home) throws Exception {
		final ListView list = (ListView) home.getLocalActivityManager().getCurrentActivity().findViewById(R.id.list_recommend);
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
			}
		});
		return list;
	}

	/** Clicks a view that asks for the login (the list's account button, a screen's edit button) and logs in. */
	public static void logIn(View asking, String name) throws Exception {
		asking.performClick();
		logIn(name);
	}

	/** Fills in and sends the login dialog that is showing. */
	public static void logIn(String name) throws Exception {
		Dialog login = ShadowDialog.getLatestDialog();
		((EditText) login.findViewById(R.id.edit_account)).setText(name);
		((EditText) login.findViewById(R.id.edit_pwd)).setText("secret1");
		login.findViewById(R.id.yes).performClick();
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return FusionCode.hasLogin;
			}
		});
	}

	/** Scrolls to the end of the list and pulls past its last row, which asks for the next page. */
	public static void pullUp(ListView list) {
		list.setSelection(list.getCount() - 1);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 200, 0));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the list springs back, then asks
	}

	/** The titles a book list shows, once it shows some: "[a, b]". */
	public static String names(final ListView list) throws Exception {
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() > list.getFooterViewsCount();
			}
		});
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			s.append(s.length() == 0 ? "" : ", ").append(((BookListItem) list.getAdapter().getItem(i)).name);
		}
		return "[" + s + "]";
	}

	/** The dialog showing that message, or null. */
	public static AlertDialog showing(String message) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof AlertDialog && d.isShowing() && message.equals(shadowOf((AlertDialog) d).getMessage().toString())) {
				return (AlertDialog) d;
			}
		}
		return null;
	}
}
