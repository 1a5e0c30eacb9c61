package com.tencent.huatuo.ui.tool;

import android.content.Context;
import android.content.Intent;

import com.tencent.huatuo.WebActivity;

public final class ReportHelp {
	
	private ReportHelp() {
		
	}
	
	public static void startHelpActivity(Context context, String taskName, String taskReadableName) {
		Intent intent = new Intent(context, WebActivity.class);
		intent.putExtra("title", taskReadableName + " 说明");
		// The page is named after the lower-cased task name, so "Foo" loads foo.html from assets.
		// taskName must not be null.
		intent.putExtra("url", "file:///android_asset/" + taskName.toLowerCase() + ".html");
		context.startActivity(intent);
	}
}
