/*
 * Binds MainActivity's views from the inflated layout. Each required view is looked up by id, cast
 * to its field type and stored on the target. Two views get debounced click listeners that forward
 * to the activity's onFabClick and onSelectionClick. inject needs the layout to be in place
 * already, because every lookup is required; reset clears the six view fields.
 */
package com.tencent.huatuo;

import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.gc.materialdesign.views.ButtonRectangle;

public class MainActivity$$ViewInjector
{

    public static void inject(ButterKnife.Finder finder, final MainActivity target, Object source)
    {
        // The description string names both the field and the method, so a failed lookup says
        // which binding needed the missing view; this one view serves as the field and as the
        // click source.
        View fabView = finder.findRequiredView(source, R.id.fab, "field 'mFab' and method 'onFabClick'");
        target.mFab = (ButtonRectangle)fabView;
        fabView.setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View view)
            {
                target.onFabClick();
            }
        });
        target.mDrawer = (DrawerLayout)finder.findRequiredView(source, R.id.drawer_layout, "field 'mDrawer'");
        target.mSelection = (TextView)finder.findRequiredView(source, R.id.main_selection, "field 'mSelection'");
        target.mEdit = (EditText)finder.findRequiredView(source, R.id.main_edit, "field 'mEdit'");
        target.mInputContainer = (RelativeLayout)finder.findRequiredView(source, R.id.main_input_container, "field 'mInputContainer'");
        target.mAppName = (TextView)finder.findRequiredView(source, R.id.appName, "field 'mAppName'");
        // The container is not stored in any field; only its click listener is attached, which is
        // why reset has nothing to clear for it.
        finder.findRequiredView(source, R.id.main_selection_container, "method 'onSelectionClick'").setOnClickListener(new DebouncingOnClickListener() {

            @Override
            public void doClick(View view)
            {
                target.onSelectionClick();
            }
        });
    }

    public static void reset(MainActivity target)
    {
        target.mFab = null;
        target.mDrawer = null;
        target.mSelection = null;
        target.mEdit = null;
        target.mInputContainer = null;
        target.mAppName = null;
    }
}
