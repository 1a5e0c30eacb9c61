package com.tencent.huatuo;

import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the page given by the "url" extra under the "title" extra.
 */
public class WebActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		setSupportActionBar(true);
		setTitle(getIntent().getStringExtra("title"));

		WebView webView = (WebView) findViewById(R.id.webView);
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
