/*
 * Stand-in for the chat app share SDK's web page object: the link being shared.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {

    public String webpageUrl;
}
