/*
 * Stand-in for the chat app share SDK's "send message" request: holds the fields the app sets.
 * WXAPIFactory's IWXAPI turns it into a plain share intent.
 */
package com.tencent.mm.sdk.modelmsg;

public final class SendMessageToWX {

    private SendMessageToWX() {
    }

    public static class Req {
        /** A one-to-one or group chat. */
        public static final int WXSceneSession = 0;
        /** The user's timeline. */
        public static final int WXSceneTimeline = 1;

        public String transaction;
        public WXMediaMessage message;
        public int scene;
    }
}
