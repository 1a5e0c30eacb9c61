/*
 * Common base for the app's screens. It reports resume and pause to the Umeng analytics agent,
 * records the class name of the resumed screen with the application object, and calls clearFlag on
 * it at creation. Subclasses that call setSupportActionBar(boolean) after their layout is set get
 * a toolbar whose home item finishes the screen when up navigation is on. Subclasses that install
 * a toolbar themselves must handle home on their own.
 */
package com.tencent.huatuo;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivity extends AppCompatActivity {

	private Toolbar mToolbar;
	/**
	 * Both flags change only through setSupportActionBar(boolean); onOptionsItemSelected reads
	 * them to decide how to handle home.
	 */
	private boolean mIsSetSupportActionBar = false;
	private boolean mDisplayHomeAsUp = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		((UIApplication) getApplication()).clearFlag();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The onResume and onPause calls must stay paired so analytics can measure time on each
		// screen.
		MobclickAgent.onResume(this);
		((UIApplication) getApplication()).setActivityName(getClass().getName());
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	protected Toolbar getToolbar() {
		return mToolbar;
	}

	/**
	 * Call this only after setContentView, because it looks up R.id.toolbar in the current layout.
	 * With false, the up button is hidden and home is passed to the superclass.
	 */
	protected void setSupportActionBar(boolean isDisplayHomeAsUp) {
		mIsSetSupportActionBar = true;
		mDisplayHomeAsUp = isDisplayHomeAsUp;
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setHomeButtonEnabled(isDisplayHomeAsUp);
		getSupportActionBar().setDisplayHomeAsUpEnabled(isDisplayHomeAsUp);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bResult = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			// Home finishes only when the toolbar was set through the boolean overload with up
			// enabled. In every other case the platform default decides.
			if (mIsSetSupportActionBar) {
				if (mIsSetSupportActionBar && mDisplayHomeAsUp) {
					finish();
				} else {
					bResult = super.onOptionsItemSelected(item);
				}
			} else {
				bResult = super.onOptionsItemSelected(item);
			}
			break;
		default:
			bResult = super.onOptionsItemSelected(item);
		}
		return bResult;
	}

}
