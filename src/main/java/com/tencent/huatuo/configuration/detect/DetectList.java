package com.tencent.huatuo.configuration.detect;

import com.tencent.huatuo.configuration.ConfigurationInfo;

import java.util.ArrayList;

/**
 * 探测任务列表
 */
public final class DetectList extends ArrayList<DetectInfo> implements ConfigurationInfo {
}
