/*
 * Stand-in for the messenger share SDK's result listener: told how a share ended.
 */
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
