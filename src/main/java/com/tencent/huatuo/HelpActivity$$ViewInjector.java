/*
 * Binds HelpActivity's toolbar and root layout. It also attaches debounced click listeners to four
 * views that call functionClick, reportClick, feedbackClick and qunClick. All six views are
 * required, so a layout without any of these ids fails at injection. reset clears only the two
 * fields, and the listeners remain on their views.
 */
package com.tencent.huatuo;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class HelpActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final HelpActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolBar'");
    target.mToolBar = (Toolbar) view;
    view = finder.findRequiredView(source, R.id.root, "field 'mRoot'");
    target.mRoot = (RelativeLayout) view;
    // Each listener calls the target method with no arguments, so the clicked view is not passed
    // on.
    view = finder.findRequiredView(source, R.id.help_function_intro, "method 'functionClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.functionClick();
        }
      });
    view = finder.findRequiredView(source, R.id.help_report_intro, "method 'reportClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.reportClick();
        }
      });
    view = finder.findRequiredView(source, R.id.help_feedback, "method 'feedbackClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.feedbackClick();
        }
      });
    // The group-join link is a container view, so a tap anywhere inside it triggers qunClick.
    view = finder.findRequiredView(source, R.id.text_qun_container, "method 'qunClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.qunClick();
        }
      });
  }

  /**
   * The views keep their listeners after reset; only the field references are dropped.
   */
  public static void reset(HelpActivity target) {
    target.mToolBar = null;
    target.mRoot = null;
  }
}
