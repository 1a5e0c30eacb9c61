/*
 * Stand-in for the chat app share SDK's API handle. WXAPIFactory makes the only implementation.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public interface IWXAPI {

    /** Remembers the app id; always true. */
    boolean registerApp(String appId);

    /** Hands the message to the chat app; false when it could not be started. */
    boolean sendReq(SendMessageToWX.Req req);
}
