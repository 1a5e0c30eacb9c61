/*
 * Binds RecentlyActivity's toolbar, list, empty-tips text and refresh layout: inject finds each
 * view by id inside source, casts it to the field's type and stores it, and reset sets all four
 * fields back to null.
 */
package com.tencent.huatuo;

import android.view.View;

import butterknife.ButterKnife;

public class RecentlyActivity$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final com.tencent.huatuo.RecentlyActivity target, Object source) {
        View view;
        // The description string names the field in the error ButterKnife raises when a required
        // id is missing from source.
        view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolBar'");
        target.mToolBar = (android.support.v7.widget.Toolbar) view;
        view = finder.findRequiredView(source, R.id.recentlyList, "field 'mRecentlyList'");
        target.mRecentlyList = (android.widget.ListView) view;
        view = finder.findRequiredView(source, R.id.none_tips, "field 'mNoneTips'");
        target.mNoneTips = (android.widget.TextView) view;
        view = finder.findRequiredView(source, R.id.refreshLayout, "field 'mRefreshLayout'");
        target.mRefreshLayout = (com.tencent.huatuo.ui.controls.RefreshLayout) view;
    }

    public static void reset(com.tencent.huatuo.RecentlyActivity target) {
        target.mToolBar = null;
        target.mRecentlyList = null;
        target.mNoneTips = null;
        target.mRefreshLayout = null;
    }
}
