/*
 * Picks the formatter for a task by its name string and returns a new instance on each call, so
 * each caller gets its own empty builder and status.
 */
package com.tencent.huatuo.model.formatter;

import com.tencent.huatuo.tool.util.StringExt;

public final class DetectFormatterFactory {
    private DetectFormatterFactory() {
    }

    public static DetectFormatter create(String taskName) {
        DetectFormatter formatter;
        // Null or empty names get the formatter whose format does nothing, so the caller still
        // receives a non-null object and getDetectString returns an empty string.
        if(StringExt.isNullOrEmpty(taskName)) {
            formatter = new EmptyDetectFormatter();
        } else {
            // Matching is exact and case-sensitive because a String switch uses equals; for
            // example "ping" falls to the default branch, not to the Ping formatter.
            switch(taskName) {
                case "TraceRoute":
                    formatter = new TraceRouteDetectFormatter();
                    break;
                case "Host":
                    formatter = new HostDetectFormatter();
                    break;
                case "Net":
                    formatter = new NetInfoDetectFormatter();
                    break;
                case "Web":
                    formatter = new WebInfoDetectFormatter();
                    break;
                case "Ping":
                    formatter = new PingDetectFormatter();
                    break;
                case "Http":
                    formatter = new HttpSpeedDetectFormatter();
                    break;
                case "Mtu":
                    formatter = new MtuDetectFormatter();
                    break;
                case "Telnet":
                    formatter = new TelnetDetectFormatter();
                    break;
                case "NsLookup":
                    formatter = new NsLookupDetectFormatter();
                    break;
                case "Location":
                    formatter = new LocationDetectFormatter();
                    break;
                case "DeviceInfo":
                    formatter = new DeviceInfoDetectFormatter();
                    break;
                // Unknown names also get the empty formatter, which reports success with empty
                // text rather than failure.
                default:
                    formatter = new EmptyDetectFormatter();
            }
        }

        return formatter;
    }
}
