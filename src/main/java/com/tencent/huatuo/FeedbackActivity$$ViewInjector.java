/*
 * Binds FeedbackActivity's toolbar and feedback text field from the given source; reset sets both
 * fields back to null.
 */
package com.tencent.huatuo;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

public class FeedbackActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, FeedbackActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolBar'");
    target.mToolBar = (Toolbar) view;
    view = finder.findRequiredView(source, R.id.feedback_edit, "field 'mEditText'");
    target.mEditText = (EditText) view;
  }

  public static void reset(FeedbackActivity target) {
    target.mToolBar = null;
    target.mEditText = null;
  }
}
