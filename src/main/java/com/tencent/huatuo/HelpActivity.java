/*
 * Help hub screen. Three entries log an analytics event and open the feature intro page, the
 * report-help list or the feedback screen. The fourth starts joining a QQ group. If the QQ app is
 * installed, an invisible WebView is added to the root layout and loads a join page under a
 * progress dialog. Non-web links that the page leads to are handed to the QQ app through an
 * ACTION_VIEW intent. The WebView is created on the first use only and is torn down in onDestroy.
 */
package com.tencent.huatuo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.tencent.huatuo.tool.util.ApkTool;
import com.tencent.huatuo.ui.tool.DialogExt;
import com.umeng.analytics.MobclickAgent;

public class HelpActivity extends BaseActivity {

	@InjectView(R.id.toolbar)
	Toolbar mToolBar;

	@InjectView(R.id.root)
	RelativeLayout mRoot;

	/**
	 * Stays null until the first group-join tap, which is why onDestroy checks for null.
	 */
	WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		ButterKnife.inject(this);
		setSupportActionBar(mToolBar);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	protected void onDestroy() {
		// The hidden page of the join-group link goes with the screen.
		if (mWebView != null) {
			// The view is detached from the layout before destroy, so the root never holds a
			// destroyed WebView.
			mRoot.removeView(mWebView);
			mWebView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bResult = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			bResult = super.onOptionsItemSelected(item);
			break;
		}
		return bResult;
	}

	@OnClick(R.id.help_function_intro)
	public void functionClick() {
		MobclickAgent.onEvent(this, "click_help_features");
		Intent intent = new Intent(this, WebActivity.class);
		intent.putExtra("title", getString(R.string.help_function_intro));
		intent.putExtra("url", "file:///android_asset/introduce.html");
		startActivity(intent);
	}

	@OnClick(R.id.help_report_intro)
	public void reportClick() {
		MobclickAgent.onEvent(this, "click_help_report");
		Intent intent = new Intent(this, HelpReportActivity.class);
		startActivity(intent);
	}

	@OnClick(R.id.help_feedback)
	public void feedbackClick() {
		MobclickAgent.onEvent(this, "open_activity_feedback");
		Intent intent = new Intent(this, FeedbackActivity.class);
		startActivity(intent);
	}

	@OnClick(R.id.text_qun_container)
	public void qunClick() {
		MobclickAgent.onEvent(this, "click_join_qq_group");
		// Without the QQ app nothing is loaded, and a snackbar tells the user instead.
		if (ApkTool.isApkInstalled(this, "com.tencent.mobileqq")) {
			// Later taps reuse the same hidden view and only reload the page.
			if (mWebView == null) {
				mWebView = new WebView(this);
				AbsoluteLayout.LayoutParams lp = new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.WRAP_CONTENT,
						AbsoluteLayout.LayoutParams.WRAP_CONTENT, 0, 0);
				mWebView.setLayoutParams(lp);
				// INVISIBLE, unlike GONE, keeps the view in the layout so it can load the page
				// while the user never sees it.
				mWebView.setVisibility(View.INVISIBLE);
				mRoot.addView(mWebView);
			}
			// The dialog is hidden either by onPageFinished or when a non-web link is handed off,
			// whichever comes first.
			DialogExt.showIndeterminateProgressDialog(this, false, null);
			WebSettings webSettings = mWebView.getSettings();
			// JavaScript is enabled because the join page may use script to lead to the QQ link.
			webSettings.setJavaScriptEnabled(true);
			// A new client replaces the old one on every tap; each one calls startActivity on this
			// screen.
			mWebView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Web links stay in the hidden view; other schemes are handed to the system (the QQ app)
					if (url.startsWith("http")) {
						view.loadUrl(url);
					} else {
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url));
						intent.setPackage("com.tencent.mobileqq");
						startActivity(intent);
						DialogExt.hideDialog();
					}
					// Returning true tells the WebView that the URL was handled here, so it does
					// not load the URL again itself.
					return true;
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					// Also reached when the page failed to load or led to no QQ link.
					DialogExt.hideDialog();
				}
			});
			mWebView.loadUrl("http://service.example/Report/JoinQQGroup");
		} else {
			Snackbar.make(mRoot, R.string.notify_qq_not_install, Snackbar.LENGTH_LONG).show();
		}

	}

}
