/*
 * Binds ReportActivity's toolbar and report list. inject looks up each required view by id under
 * source and casts it into the activity field, and reset sets both fields back to null.
 */
package com.tencent.huatuo;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

public class ReportActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, ReportActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolBar'");
    target.mToolBar = (Toolbar) view;
    view = finder.findRequiredView(source, R.id.reportList, "field 'mReportList'");
    target.mReportList = (ListView) view;
  }

  public static void reset(ReportActivity target) {
    target.mToolBar = null;
    target.mReportList = null;
  }
}
