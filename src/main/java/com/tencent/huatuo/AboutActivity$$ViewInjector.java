/*
 * Binds AboutActivity's toolbar and version text from the given source and routes taps on the
 * textCp0 view to target.click(). Each findRequiredView call fails with the quoted field or method
 * name if the id is absent. reset clears only the two fields and leaves the click listener
 * attached.
 */
package com.tencent.huatuo;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class AboutActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final AboutActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolBar'");
    target.mToolBar = (Toolbar) view;
    view = finder.findRequiredView(source, R.id.textVerion, "field 'mTextVersion'");
    target.mTextVersion = (TextView) view;
    view = finder.findRequiredView(source, R.id.textCp0, "method 'click'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.click();
        }
      });
  }

  public static void reset(AboutActivity target) {
    target.mToolBar = null;
    target.mTextVersion = null;
  }
}
