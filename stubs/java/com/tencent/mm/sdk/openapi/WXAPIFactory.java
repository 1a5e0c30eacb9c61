/*
 * Stand-in for the chat app share SDK's factory. Its IWXAPI hands a share to the chat app
 * (package "com.tencent.mm") as an ACTION_SEND text/plain intent: EXTRA_SUBJECT is the title,
 * EXTRA_TEXT is the title, description and web page URL on separate lines, and the extras
 * "title", "description", "webpageUrl", "transaction" and "scene" carry the parts one by one.
 */
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

public final class WXAPIFactory {

    static final String TARGET_PACKAGE = "com.tencent.mm";

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IntentApi(context, appId);
    }

    private static final class IntentApi implements IWXAPI {
        private final Context mContext;
        private String mAppId;

        IntentApi(Context context, String appId) {
            mContext = context;
            mAppId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            mAppId = appId;
            return true;
        }

        @Override
        public boolean sendReq(SendMessageToWX.Req req) {
            // Only null checks here; the real SDK's sendReq also validates the request's fields
            // through checkArgs before sending.
            if (mContext == null || req == null || req.message == null) {
                return false;
            }
            WXMediaMessage message = req.message;
            String url = message.mediaObject instanceof WXWebpageObject
                    ? ((WXWebpageObject) message.mediaObject).webpageUrl : null;

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.setPackage(TARGET_PACKAGE);
            intent.putExtra(Intent.EXTRA_SUBJECT, message.title);
            intent.putExtra(Intent.EXTRA_TEXT, joinLines(message.title, message.description, url));
            intent.putExtra("title", message.title);
            intent.putExtra("description", message.description);
            intent.putExtra("webpageUrl", url);
            intent.putExtra("transaction", req.transaction);
            intent.putExtra("scene", req.scene);
            if (!(mContext instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            try {
                mContext.startActivity(intent);
                return true;
            } catch (ActivityNotFoundException e) {
                return false;
            }
        }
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
