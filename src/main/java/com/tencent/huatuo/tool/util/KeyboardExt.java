/*
 * Hides the soft keyboard for a view through the system input method service, and does nothing
 * when the service or the view is null.
 */
package com.tencent.huatuo.tool.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class KeyboardExt {
    private KeyboardExt() {
    }

    /**
     * Hides the soft keyboard opened for the given view.
     */
    public static void hide(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            // Flags 0 asks for no extra hide condition.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
