/*
 * Fills a HeaderViewHolder's four views from a header row. inject resolves each id under source
 * with findRequiredView, which stops with the quoted field description if that id is missing, and
 * casts the result to the field's type. reset clears the same four fields so the holder no longer
 * refers to the row's views.
 */
package com.tencent.huatuo;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

public class ReportActivity$ReportAdapter$HeaderViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ReportActivity.ReportAdapter.HeaderViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list_report_item_url, "field 'mUrlTitle'");
    target.mUrlTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.list_report_item_time, "field 'mTime'");
    target.mTime = (TextView) view;
    view = finder.findRequiredView(source, R.id.list_report_item_passed, "field 'mPassedImage'");
    target.mPassedImage = (ImageView) view;
    view = finder.findRequiredView(source, R.id.list_report_item_error, "field 'mErrorImage'");
    target.mErrorImage = (ImageView) view;
  }

  public static void reset(ReportActivity.ReportAdapter.HeaderViewHolder target) {
    target.mUrlTitle = null;
    target.mTime = null;
    target.mPassedImage = null;
    target.mErrorImage = null;
  }
}
