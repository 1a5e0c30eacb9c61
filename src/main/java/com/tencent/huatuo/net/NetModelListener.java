/*
 * Callback interface whose single method receives NetModelData objects as they are reported.
 */
package com.tencent.huatuo.net;

/**
 * 网络模型监听器
 */
public interface NetModelListener {
    void reportData(NetModelData data);
}
