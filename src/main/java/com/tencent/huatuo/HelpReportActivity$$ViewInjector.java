/*
 * Binds HelpReportActivity's list container from the given source; reset sets it back to null.
 */
package com.tencent.huatuo;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

public class HelpReportActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, HelpReportActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.reportHelpList, "field 'mReportHelpList'");
    target.mReportHelpList = (LinearLayout) view;
  }

  public static void reset(HelpReportActivity target) {
    target.mReportHelpList = null;
  }
}
