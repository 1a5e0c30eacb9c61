/*
 * Shows Material dialogs from an Activity and keeps only the latest one in a static field so
 * hideDialog can dismiss it. Each show method overwrites that field, so hideDialog reaches only
 * the dialog shown last.
 */
package com.tencent.huatuo.ui.tool;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.afollestad.materialdialogs.MaterialDialog;

public final class DialogExt {
	private static MaterialDialog sDialog;

	private DialogExt() {
	}

	public static void showIndeterminateProgressDialog(Activity context,
			boolean cancelable, DialogInterface.OnDismissListener dismissListener) {
		// The dialog is built without being shown, so its window attributes can be changed first.
		sDialog = new MaterialDialog.Builder(context).progress(true, 0)
				.progressIndeterminateStyle(false).build();

		WindowManager windowManager = context.getWindowManager();
		// The dialog is a square one third of the display width; for example, a 1080-pixel-wide
		// display gives 360 by 360.
		int width = windowManager.getDefaultDisplay().getWidth() / 3;

		// These fields are set on the window's own attribute object before show.
		android.view.WindowManager.LayoutParams params = sDialog.getWindow()
				.getAttributes();
		params.gravity=Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL; 
		params.width = width;
		params.height = width;

		sDialog.setCancelable(cancelable);
		sDialog.setOnDismissListener(dismissListener);
		sDialog.show();
	}
	
	public static void hideDialog() {
		if (sDialog != null) {
			// Dismissed, so its window goes and its dismiss listener runs. Nothing happens when no
			// dialog is tracked.
			sDialog.dismiss();
			// Clearing the field makes a second call do nothing.
			sDialog = null;
		}
	}

	/**
	 * Replaces the tracked dialog with one that shows the given view under the title string
	 * resource titleId.
	 */
	public static void showCustomDialog(Activity context, View view, int titleId) {
		sDialog = new MaterialDialog.Builder(context).customView(view, false)
			.title(context.getString(titleId)).build();
		sDialog.show();				
	}
	
}
