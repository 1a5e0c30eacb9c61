/*
 * Stand-in for the messenger share SDK's entry point. shareToQQ hands the share to the messenger
 * (package "com.tencent.mobileqq") as an ACTION_SEND text/plain intent started for result with
 * request code 10103: EXTRA_SUBJECT is the title, EXTRA_TEXT is the title, summary and target URL
 * on separate lines, and the extras "title", "summary" and "targetUrl" carry the parts one by one.
 * onActivityResultData turns that result into IUiListener calls.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {

    private static final int REQUEST_SHARE = 10103;
    private static final String TARGET_PACKAGE = "com.tencent.mobileqq";
    /** errorCode given to the listener when no activity takes the share. */
    private static final int ERROR_NO_TARGET = -1;

    private final String mAppId;
    private final Context mContext;

    private Tencent(String appId, Context context) {
        mAppId = appId;
        mContext = context;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        Bundle p = params != null ? params : Bundle.EMPTY;
        String title = p.getString("title");
        String summary = p.getString("summary");
        String targetUrl = p.getString("targetUrl");

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setPackage(TARGET_PACKAGE);
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, joinLines(title, summary, targetUrl));
        intent.putExtra("title", title);
        intent.putExtra("summary", summary);
        intent.putExtra("targetUrl", targetUrl);
        try {
            if (activity == null) {
                throw new ActivityNotFoundException("no activity to start the share from");
            }
            activity.startActivityForResult(intent, REQUEST_SHARE);
        } catch (ActivityNotFoundException e) {
            if (listener != null) {
                listener.onError(new UiError(ERROR_NO_TARGET, "share failed", e.getMessage()));
            }
        }
    }

    /** Returns whether requestCode was the share's (10103); only then is the listener told. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_SHARE) {
            return false;
        }
        if (listener == null) {
            return true;
        }
        if (resultCode == Activity.RESULT_OK) {
            Object response;
            if (data == null) {
                response = "share complete";
            } else if (data.getExtras() != null) {
                response = data.getExtras();
            } else {
                response = data;
            }
            listener.onComplete(response);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel();
        } else {
            listener.onError(new UiError(resultCode, "share failed", null));
        }
        return true;
    }

    private static String joinLines(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (part == null || part.length() == 0) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(part);
        }
        return sb.toString();
    }
}
