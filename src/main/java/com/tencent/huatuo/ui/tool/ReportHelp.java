package com.tencent.huatuo.ui.tool;

import android.content.Context;
import android.content.Intent;

import com.tencent.huatuo.WebActivity;

import java.util.Locale;

public final class ReportHelp {
	
	private ReportHelp() {
		
	}
	
	public static void startHelpActivity(Context context, String taskName, String taskReadableName) {
		Intent intent = new Intent(context, WebActivity.class);
		intent.putExtra("title", taskReadableName + " 说明");
		// The page is named after the lower-cased task name, so "Foo" loads foo.html from assets,
		// whatever the device's language. taskName must not be null.
		intent.putExtra("url", "file:///android_asset/" + taskName.toLowerCase(Locale.ENGLISH) + ".html");
		context.startActivity(intent);
	}
}
