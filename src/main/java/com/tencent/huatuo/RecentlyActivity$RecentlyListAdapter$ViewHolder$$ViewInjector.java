/*
 * Binds the thirteen views of one recent-routine row onto a RecentlyListAdapter.ViewHolder. inject
 * looks up each view by id inside source, the inflated row, casts it to the field's declared type
 * and stores it, and reset nulls the same fields. The ViewHolder constructor reaches inject
 * through ButterKnife.inject(this, view), so these lookups run once per inflated row.
 */
package com.tencent.huatuo;

import android.view.View;

import butterknife.ButterKnife;

public class RecentlyActivity$RecentlyListAdapter$ViewHolder$$ViewInjector {
    /**
     * The description strings name the field in the error ButterKnife raises when source lacks an
     * id, so every id listed here must exist in the row layout.
     */
    public static void inject(ButterKnife.Finder finder, final com.tencent.huatuo.RecentlyActivity.RecentlyListAdapter.ViewHolder target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.list_recently_item_root, "field 'mRoot'");
        target.mRoot = (android.widget.RelativeLayout) view;
        view = finder.findRequiredView(source, R.id.list_recently_item_click_zone, "field 'mClickZone'");
        // mClickZone, mProgressBar and mContainerProgress are cast to library and custom view
        // classes, so the layout must declare exactly those classes or the casts fail.
        target.mClickZone = (com.gc.materialdesign.views.LayoutRipple) view;
        view = finder.findRequiredView(source, R.id.list_recently_item_container, "field 'mContainer'");
        target.mContainer = (android.widget.RelativeLayout) view;
        view = finder.findRequiredView(source, R.id.list_recently_item_url, "field 'mUrlTitle'");
        target.mUrlTitle = (android.widget.TextView) view;
        view = finder.findRequiredView(source, R.id.list_recently_item_progress_bar, "field 'mProgressBar'");
        target.mProgressBar = (me.zhanghai.android.materialprogressbar.MaterialProgressBar) view;
        view = finder.findRequiredView(source, R.id.list_recently_item_schedule, "field 'mSchedule'");
        target.mSchedule = (android.widget.ImageView) view;
        view = finder.findRequiredView(source, R.id.list_recently_item_passed, "field 'mPassed'");
        target.mPassed = (android.widget.ImageView) view;
        view = finder.findRequiredView(source, R.id.list_recently_item_error, "field 'mError'");
        target.mError = (android.widget.ImageView) view;
        view = finder.findRequiredView(source, R.id.list_recently_item_time, "field 'mTime'");
        target.mTime = (android.widget.TextView) view;
        // The second url, bar and time views are bound apart from the first set; the adapter
        // writes the same text into mTime and mTimeProgress.
        view = finder.findRequiredView(source, R.id.list_recently_item_container_progress, "field 'mContainerProgress'");
        target.mContainerProgress = (com.tencent.huatuo.ui.controls.ProgressLayout) view;
        view = finder.findRequiredView(source, R.id.list_recently_item_url_progress, "field 'mUrlTitleProgress'");
        target.mUrlTitleProgress = (android.widget.TextView) view;
        view = finder.findRequiredView(source, R.id.list_recently_item_progress_bar_progress, "field 'mProgressBarProgress'");
        target.mProgressBarProgress = (me.zhanghai.android.materialprogressbar.MaterialProgressBar) view;
        view = finder.findRequiredView(source, R.id.list_recently_item_time_progress, "field 'mTimeProgress'");
        target.mTimeProgress = (android.widget.TextView) view;
    }

    /**
     * Clears the same thirteen fields inject sets, so the holder keeps no reference to the row's
     * views.
     */
    public static void reset(com.tencent.huatuo.RecentlyActivity.RecentlyListAdapter.ViewHolder target) {
        target.mRoot = null;
        target.mClickZone = null;
        target.mContainer = null;
        target.mUrlTitle = null;
        target.mProgressBar = null;
        target.mSchedule = null;
        target.mPassed = null;
        target.mError = null;
        target.mTime = null;
        target.mContainerProgress = null;
        target.mUrlTitleProgress = null;
        target.mProgressBarProgress = null;
        target.mTimeProgress = null;
    }
}
