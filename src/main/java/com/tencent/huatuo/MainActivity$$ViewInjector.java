package com.tencent.huatuo;

import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.gc.materialdesign.views.ButtonRectangle;

/**
 * Binds MainActivity's view fields and click handlers. findRequiredView fails if a view is
 * missing, with the message naming the field or method.
 */
public class MainActivity$$ViewInjector
{

    public static void inject(ButterKnife.Finder finder, final MainActivity target, Object obj)
    {
        View fabView = finder.findRequiredView(obj, R.id.fab, "field 'mFab' and method 'onFabClick'");
        target.mFab = (ButtonRectangle)fabView;
        // DebouncingOnClickListener ignores repeat clicks that come before the next frame, so a
        // double tap starts only one run.
        fabView.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View view)
            {
                target.onFabClick();
            }
        });
        target.mDrawer = (DrawerLayout)finder.findRequiredView(obj, R.id.drawer_layout, "field 'mDrawer'");
        target.mSelection = (TextView)finder.findRequiredView(obj, R.id.main_selection, "field 'mSelection'");
        target.mEdit = (EditText)finder.findRequiredView(obj, R.id.main_edit, "field 'mEdit'");
        target.mInputContainer = (RelativeLayout)finder.findRequiredView(obj, R.id.main_input_container, "field 'mInputContainer'");
        target.mAppName = (TextView)finder.findRequiredView(obj, R.id.appName, "field 'mAppName'");
        finder.findRequiredView(obj, R.id.main_selection_container, "method 'onSelectionClick'").setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View view)
            {
                target.onSelectionClick();
            }
        });
    }

    /**
     * Clears only the view fields. The click listeners stay on the views.
     */
    public static void reset(MainActivity mainactivity)
    {
        mainactivity.mFab = null;
        mainactivity.mDrawer = null;
        mainactivity.mSelection = null;
        mainactivity.mEdit = null;
        mainactivity.mInputContainer = null;
        mainactivity.mAppName = null;
    }
}
