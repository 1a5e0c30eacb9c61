/*
 * Holds the parameters a task reads: URL, host, ports and comparison values. Fields are set only
 * in create() and have no setters. Host, ports and comparison getters are package-private, so only
 * this package reads them. mAppId keeps its fixed default.
 */
package com.tencent.huatuo.core.task;

public final class TaskInfo {


    private String mUrl;
    private String mHost;
    private int[] mPorts;
    private String mComparedDnsServer;
    private String mComparedHost;
    private String mComparedUrl;
    private String mAppId = "10000";


    TaskInfo() {}


    public String getUrl() {
        return mUrl;
    }

    String getHost() {
        return mHost;
    }

    int[] getPorts() {
        return mPorts;
    }

    String getComparedDnsServer() {
        return mComparedDnsServer;
    }

    String getComparedHost() {
        return mComparedHost;
    }

    String getComparedUrl() {
        return mComparedUrl;
    }

    public String getAppId() {
        return mAppId;
    }

    /**
     * Stores every argument as given, nulls included. Each task checks what it needs; for example,
     * TelnetTask requires a host and at least one port.
     */
    public static TaskInfo create(
            final String url,
            final String host,
            final int[] ports,
            final String comparedDnsServer,
            final String comparedHost,
            final String comparedUrl) {
        TaskInfo taskInfo = new TaskInfo();
        taskInfo.mUrl = url;
        taskInfo.mHost = host;
        taskInfo.mPorts = ports;
        taskInfo.mComparedDnsServer = comparedDnsServer;
        taskInfo.mComparedHost = comparedHost;
        taskInfo.mComparedUrl = comparedUrl;

        return taskInfo;
    }
}
