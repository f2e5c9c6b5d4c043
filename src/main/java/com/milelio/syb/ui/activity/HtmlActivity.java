package com.milelio.syb.ui.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.milelio.syb.R;
import com.milelio.syb.logic.LogicFace;
import com.milelio.syb.logic.SavePower;

public class HtmlActivity extends Activity {

	/**
	 * A null value is treated like a non-file URL for the title decision.
	 */
	private String url;

	private WebView webView;

	public ProgressBar progressBar;

	public RelativeLayout relativeLayout_title;

	public RelativeLayout relativeLayout_progressbar;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getBundle();
		setContentView(R.layout.html);
		// After a restore the page is not reloaded; the activity simply finishes.
		if (savedInstanceState != null) {
			finish();
			return;
		}
		LogicFace.currentActivity = this;
		initView();

	}

	@Override
	protected void onResume() {
		super.onResume();
		LogicFace.currentActivity = this;
	}

	private void getBundle() {
		// Assumes the starting Intent has extras; the "url" entry itself may be absent.
		Bundle bundle = getIntent().getExtras();
		url = bundle.getString("url");
		if (url == null || !url.startsWith("file://")) {
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
	}

	private void initView() {
		// Same test as in getBundle, so the custom title appears exactly when the window title was
		// removed.
		if (url == null || !url.startsWith("file://")) {
			relativeLayout_title = (RelativeLayout) findViewById(R.id.relative_title_html);
			relativeLayout_title.setVisibility(View.VISIBLE);
		}
		relativeLayout_progressbar = (RelativeLayout) findViewById(R.id.relativeLayout_progressbar);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		webView = (WebView) findViewById(R.id.webview);
		webView.setBackgroundColor(Color.WHITE);
		WebSettings webSettings = webView.getSettings();
		// Cached copies are used even when expired, with the network only as a fallback.
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);// 设置缓存。
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {

			public void onPageFinished(WebView view, String url) {
				relativeLayout_progressbar.setVisibility(View.GONE);
				super.onPageFinished(view, url);
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				relativeLayout_progressbar.setVisibility(View.VISIBLE);
				super.onPageStarted(view, url, favicon);
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Moves the bar from 0 to 100 as the page loads.
				progressBar.setProgress(newProgress);
			}
		});
		webView.loadUrl(url);

		/** 返回按钮 */
		Button btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isProcessed = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// When history is exhausted it finishes LogicFace.currentActivity, which onCreate and
			// onResume set to this activity.
			if (webView != null && webView.canGoBack()) {
				// 返回上个页面
				webView.goBack();
			} else {
				// 退出webview
				LogicFace.currentActivity.finish();
			}
			break;
		default:
			isProcessed = super.onKeyDown(keyCode, event);
			break;
		}
		return isProcessed;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The saved state makes a recreated instance finish in onCreate.
		SavePower.getInstance().SaveActivity(outState, true);
	}
}
