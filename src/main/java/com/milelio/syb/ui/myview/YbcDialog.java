/*
 * Loads an OAuth authorization-code request in a WebView and watches page loads for the redirect.
 * When the redirect carries a code with the matching state, the code is handed to TokenManager and
 * the dialog closes.
 */
package com.milelio.syb.ui.myview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.milelio.syb.R;
import com.milelio.syb.logic.oa.TokenManager;

import java.io.IOException;
import java.security.SecureRandom;

public class YbcDialog extends Dialog{

	private WebView w_view;
	private String url = "oauth/authorize";
	private String state = newState();
	private String redirect = "http://books.example:82/Oauth/redirect";
	/**
	 * This is built at field initialization from state and redirect, so those two must stay
	 * declared above it or null would go into the request.
	 */
	private String u = "http://accounts.example/UserCenter/" + url + "?client_id=YOUR_CLIENT_ID&redirect_uri=" + redirect + "&response_type=code&scope=read+write&state=" + state;
	
	private String access_token;
	
	private Context context;
	
	public YbcDialog(Context context, int theme) {
		super(context, theme);
	
		this.context = context;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ybc_dialog);
		initView();
	}

	private void initView() {
		w_view = (WebView) getWindow().findViewById(R.id.web_ybc);
		w_view.setWebViewClient(new MyWebViewClient());
		WebSettings set = w_view.getSettings();
		set.setJavaScriptEnabled(true);
		w_view.loadUrl(u);
	}

	/**
	 * Turns 16 random bytes into 32 lowercase hex characters; the 0xff mask keeps negative bytes
	 * in range, so -1 prints as ff.
	 */
	private static String newState() {
		byte[] bytes = new byte[16];
		new SecureRandom().nextBytes(bytes);
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	/**
	 * Returns the raw, undecoded value of the first matching pair after the first '?', with any
	 * '#' part cut off, or null if there is none. For the query code=ab&state=f0, the name code
	 * gives ab.
	 */
	private static String getParameter(String link, String name) {
		int q = link.indexOf('?');
		if (q < 0) {
			return null;
		}
		String query = link.substring(q + 1);
		int hash = query.indexOf('#');
		if (hash >= 0) {
			query = query.substring(0, hash);
		}
		for (String part : query.split("&")) {
			if (part.startsWith(name + "=")) {
				return part.substring(name.length() + 1);
			}
		}
		return null;
	}
	
	class MyWebViewClient extends WebViewClient{
		
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			
			// A redirect with no code or a different state leaves the dialog open. The dialog is
			// cancelled even when sendMessage throws.
			if(!url.equals(u) && url.startsWith(redirect)) {
				String code = getParameter(url, "code");
				if(code != null && state.equals(getParameter(url, "state"))) {
					try {
						TokenManager.getInstance().sendMessage(code, false);
					} catch (IOException e) {
						e.printStackTrace();
					}
					cancel();
				}
			}
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}
	}
	
}
