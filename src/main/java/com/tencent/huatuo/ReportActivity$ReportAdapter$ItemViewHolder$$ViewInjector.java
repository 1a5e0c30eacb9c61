/*
 * Fills an ItemViewHolder's five views from a task row. The title, passed and error ids are the
 * same ones the header holder uses, so both row layouts must define them. inject resolves each id
 * under source with findRequiredView, which stops with the quoted field description when an id is
 * absent, and casts the result to the field's type. reset nulls all five fields.
 */
package com.tencent.huatuo;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

public class ReportActivity$ReportAdapter$ItemViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ReportActivity.ReportAdapter.ItemViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list_report_item_url, "field 'mUrlTitle'");
    target.mUrlTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.list_report_item_content, "field 'mContent'");
    target.mContent = (TextView) view;
    view = finder.findRequiredView(source, R.id.list_report_item_passed, "field 'mPassedImage'");
    target.mPassedImage = (ImageView) view;
    view = finder.findRequiredView(source, R.id.list_report_item_error, "field 'mErrorImage'");
    target.mErrorImage = (ImageView) view;
    view = finder.findRequiredView(source, R.id.list_report_item_help, "field 'mHelpImage'");
    target.mHelpImage = (ImageView) view;
  }

  public static void reset(ReportActivity.ReportAdapter.ItemViewHolder target) {
    target.mUrlTitle = null;
    target.mContent = null;
    target.mPassedImage = null;
    target.mErrorImage = null;
    target.mHelpImage = null;
  }
}
