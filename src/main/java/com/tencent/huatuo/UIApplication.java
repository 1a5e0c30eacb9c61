package com.tencent.huatuo;

import android.app.Application;

import com.tencent.huatuo.core.CoreConfig;

public class UIApplication extends Application {

	/**
	 * Name of the activity resumed last, cleared when an activity is created.
	 */
	private String mLastActivityName;
	private boolean mIsCurrentStarted;

	@Override
	public void onCreate() {
		super.onCreate();
		// The first screen reads configuration and protocols before RoutineService is bound.
		CoreConfig.initialize(this);
	}

	public void clearFlag() {
		mLastActivityName = null;
	}

	public void setActivityName(String activityName) {
		mIsCurrentStarted = !activityName.equals(mLastActivityName);
		mLastActivityName = activityName;
	}

	/**
	 * True when the activity resumed last was just created or differs from the one resumed before
	 * it, so a resume after a dialog or a pause is not counted as a new start.
	 */
	public boolean isCurrentStarted() {
		return mIsCurrentStarted;
	}
}
