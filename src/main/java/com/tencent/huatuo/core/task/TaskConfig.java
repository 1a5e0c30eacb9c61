/*
 * Holds the string keys that TaskFactory maps to task classes and that tasks pass to TaskBase as
 * their names, plus display labels for each task. Keys and labels differ for NsLookup, Mtu and
 * Telnet.
 */
package com.tencent.huatuo.core.task;

public final class TaskConfig {

    public static final String TASK_NAME_HOST = "Host";
    public static final String TASK_NAME_PING = "Ping";
    public static final String TASK_NAME_NS_LOOKUP = "NsLookup";
    public static final String TASK_NAME_TRACE_ROUTE = "TraceRoute";
    public static final String TASK_NAME_MTU = "Mtu";
    public static final String TASK_NAME_TELNET = "Telnet";
    public static final String TASK_NAME_HTTP = "Http";
    public static final String TASK_NAME_DEVICE_INFO = "DeviceInfo";
    public static final String TASK_NAME_LOCATION = "Location";
    public static final String TASK_NAME_NET_INFO = "Net";
    public static final String TASK_NAME_WEB_INFO = "Web";

    /**
     * These are display labels; nothing here links them to the keys above, so each pair has to be
     * kept in step by hand.
     */
    public static final String TASK_READABLE_NAME_HOST = "Host";
    public static final String TASK_READABLE_NAME_PING = "Ping";
    public static final String TASK_READABLE_NAME_NS_LOOKUP = "NSLookup";
    public static final String TASK_READABLE_NAME_TRACE_ROUTE = "TraceRoute";
    public static final String TASK_READABLE_NAME_MTU = "Mtu Scan";
    public static final String TASK_READABLE_NAME_TELNET = "Port Scan";
    public static final String TASK_READABLE_NAME_HTTP = "Http";
    public static final String TASK_READABLE_NAME_DEVICE_INFO = "Device";
    public static final String TASK_READABLE_NAME_LOCATION = "Location";
    public static final String TASK_READABLE_NAME_NET_INFO = "Net";
    public static final String TASK_READABLE_NAME_WEB_INFO = "Web";

    private TaskConfig() {}

}
