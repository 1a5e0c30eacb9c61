/*
 * Stand-in for the material-design widget library's ripple layout: a clickable RelativeLayout
 * whose background turns light grey while pressed and is transparent otherwise.
 */
package com.gc.materialdesign.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class LayoutRipple extends RelativeLayout {

    private static final int PRESSED = 0xFFE0E0E0;

    @SuppressWarnings("deprecation")
    public LayoutRipple(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[] {android.R.attr.state_pressed}, new ColorDrawable(PRESSED));
        background.addState(new int[0], new ColorDrawable(Color.TRANSPARENT));
        // setBackgroundDrawable rather than setBackground, which needs API 16.
        setBackgroundDrawable(background);
    }
}
