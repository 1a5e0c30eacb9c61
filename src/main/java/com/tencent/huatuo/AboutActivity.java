/*
 * Shows the about screen: a toolbar with an up button, the installed app version, and a link that
 * opens the service agreement in WebActivity. Views are bound by ButterKnife after the layout is
 * set. The up button finishes the screen.
 */
package com.tencent.huatuo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.tencent.huatuo.tool.util.ApkTool;

public class AboutActivity extends BaseActivity {

	@InjectView(R.id.toolbar)
	Toolbar mToolBar;

	@InjectView(R.id.textVerion)
	TextView mTextVersion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		// Injection must come after setContentView, because the bound views are looked up in the
		// inflated layout.
		ButterKnife.inject(this);
		// This is AppCompatActivity's Toolbar overload, not BaseActivity's boolean one, so
		// BaseActivity's home flags stay false and this class handles the home item itself.
		setSupportActionBar(mToolBar);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		mTextVersion.setText(ApkTool.getCurrentApkVersionName(this));
	}

	@OnClick(R.id.textCp0)
	public void click() {
		Intent intent = new Intent(this, WebActivity.class);
		intent.putExtra("title", getString(R.string.about_service_agreement));
		// The agreement page is a bundled asset, so it needs no network. WebActivity reads the
		// "title" and "url" extras.
		intent.putExtra("url", "file:///android_asset/service-agreement.html");
		startActivity(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bResult = true;
		switch (item.getItemId()) {
		// The home item finishes directly; any other item falls through to BaseActivity.
		case android.R.id.home:
			finish();
			break;
		default:
			bResult = super.onOptionsItemSelected(item);
			break;
		}
		return bResult;
	}

}
