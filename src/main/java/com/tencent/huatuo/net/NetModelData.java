package com.tencent.huatuo.net;

/**
 * 网络数据模型
 */
public abstract class NetModelData {
}
