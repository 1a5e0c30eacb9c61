/*
 * Formats DNS lookup results. First come the default DNS servers with their info strings, then one
 * block per resolve attempt showing strategy, host, outcome, time and resolved IPs. The status
 * counts failed attempts: all failed gives failure, some failed gives a warning, and none failed
 * keeps the initial success.
 */
package com.tencent.huatuo.model.formatter;

import com.tencent.huatuo.core.task.NsLookupTask;
import com.tencent.huatuo.core.task.progress.TaskProgress;

public final class NsLookupDetectFormatter extends DetectFormatter {
    NsLookupDetectFormatter(){}

    /**
     * Maps the resolve method code to a label. Any other code returns null, which
     * String.format prints as "null".
     */
    private String getMethodDesc(NsLookupTask.NsLookupTaskProgressData.DnsResolveInfo dnsResolveInfo) {
        switch(dnsResolveInfo.mMethod) {
            case NsLookupTask.NsLookupTaskProgressData.DnsResolveInfo.METHOD_DEFAULT:
                return "默认解析";
            case NsLookupTask.NsLookupTaskProgressData.DnsResolveInfo.METHOD_SPECIFY_DNS:
                return "指定DNS " + dnsResolveInfo.mDns;
            case NsLookupTask.NsLookupTaskProgressData.DnsResolveInfo.METHOD_SPECIFY_HTTPDNS_OUT_IP:
                return "使用HTTPDNS 指定用户出口IP";
            case NsLookupTask.NsLookupTaskProgressData.DnsResolveInfo.METHOD_SPECIFY_HTTPDNS_OUT_DNS:
                return "使用HTTPDNS 指定用户出口DNS";
        }

        return null;
    }

    @Override
    public void format(TaskProgress.TaskProgressData taskProgressData) {
        NsLookupTask.NsLookupTaskProgressData nsLookupTaskProgressData = (NsLookupTask.NsLookupTaskProgressData) taskProgressData;
        // Both lists are required; if either is null, the server header is skipped entirely.
        if(nsLookupTaskProgressData.mDefaultDns != null && nsLookupTaskProgressData.mDefaultDnsInfos != null) {
            mStringBuilder.append("DNS服务器: ");
            for(int i = 0; i < nsLookupTaskProgressData.mDefaultDns.size(); i++) {
                // Servers and their info strings are paired by index, and servers past the end of
                // the info list are dropped; for example, three servers with two infos print two
                // lines.
                if(i < nsLookupTaskProgressData.mDefaultDnsInfos.size()) {
                    mStringBuilder.append(String.format("\n%s  %s", nsLookupTaskProgressData.mDefaultDns.get(i),
                            nsLookupTaskProgressData.mDefaultDnsInfos.get(i)));
                }
            }
        }

        if(nsLookupTaskProgressData.mDnsResolveInfos != null) {
            int error = 0;

            for(int i = 0; i < nsLookupTaskProgressData.mDnsResolveInfos.size(); i++) {
                NsLookupTask.NsLookupTaskProgressData.DnsResolveInfo dnsResolveInfo = nsLookupTaskProgressData.mDnsResolveInfos.get(i);
                if(dnsResolveInfo.mError != 0) {
                    error++;
                }

                // Every block starts with a blank line, including the first, so the text begins
                // with two newlines when no server header was written.
                mStringBuilder.append("\n\n");
                mStringBuilder.append(String.format("策略: %s", getMethodDesc(dnsResolveInfo)));
                mStringBuilder.append("\n域名: " + nsLookupTaskProgressData.mHost);
                mStringBuilder.append("\n结果: " + (dnsResolveInfo.mError == 0 ? "成功" : "失败"));
                mStringBuilder.append(String.format("\n用时: %.1fms", dnsResolveInfo.mTime));
                if(dnsResolveInfo.mResolvedIps != null) {
                    mStringBuilder.append("\nIP: \n");
                    for(int j = 0; j < dnsResolveInfo.mResolvedIps.size(); j++) {
                        mStringBuilder.append(dnsResolveInfo.mResolvedIps.get(j));
                        // A newline goes only between IPs, so each block ends without a trailing
                        // line break.
                        if(j != dnsResolveInfo.mResolvedIps.size() - 1) {
                            mStringBuilder.append("\n");
                        }
                    }
                }
            }

            // An empty list makes error 0 equal size 0, so it counts as failure. For example, 2 of
            // 3 attempts failing gives a warning, and 3 of 3 gives failure.
            if(error == nsLookupTaskProgressData.mDnsResolveInfos.size()) {
                mError = DETECT_RESULT_FAILED;
            } else if(error != 0) {
                mError = DETECT_RESULT_WARNING;
            }
        } else {
            // Missing resolve data is a failure even if server lines were written, and the base
            // class then returns the failure label instead of them.
            mError = DETECT_RESULT_FAILED;
        }
    }

    @Override
    public int getDetectResult() {
        return mError;
    }
}
