/*
 * Stand-in for the material-design widget library's rectangular button: a plain Button with a
 * flat solid blue (#1E88E5) background and white text.
 */
package com.gc.materialdesign.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.Button;

public class ButtonRectangle extends Button {

    private static final int BACKGROUND = 0xFF1E88E5;

    public ButtonRectangle(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(BACKGROUND);
        setTextColor(Color.WHITE);
    }
}
