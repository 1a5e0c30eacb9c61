package com.tencent.huatuo.configuration;

/**
 * 配置信息，由ConfigurationManager的各个获取器交给ConfigurationCallBack
 */
public interface ConfigurationInfo {
}
