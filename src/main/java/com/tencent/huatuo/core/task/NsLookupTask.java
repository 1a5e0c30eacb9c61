/*
 * Resolves the task's host through several channels in a fixed order and sends every outcome in
 * one progress report. run() first builds a list of channel keys: the platform default resolver,
 * each DNS server the device reports, an optional comparison server, and two HTTP-based lookups.
 * It then resolves once per key, recording the method, the server, the sorted addresses with an
 * IpInfo for each address, the elapsed time and an error code in a DnsResolveInfo. The whole list
 * is reported once at 100 percent, so a stop between channels returns with nothing reported.
 */
package com.tencent.huatuo.core.task;

import com.tencent.huatuo.core.CoreConfig;
import com.tencent.huatuo.core.task.ip.DNSTool;
import com.tencent.huatuo.core.task.ip.IpInfo;
import com.tencent.huatuo.core.task.ip.IpInfoTool;
import com.tencent.huatuo.core.task.progress.TaskProgress;
import com.tencent.huatuo.net.DnsResolve;
import com.tencent.huatuo.net.Http;
import com.tencent.huatuo.tool.util.DeviceInfo;
import com.tencent.huatuo.tool.util.StringExt;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class NsLookupTask extends TaskBase {


    //HttpDns解析
    private static final String DNS_HOST_HTTP_OUT_IP = "http out ip";
    private static final String DNS_HOST_HTTP_OUT_DNS = "http out dns";
    // HttpDns服务地址，可由系统属性httpdns.host指定
    private static final String DNS_HOST_HTTP_SERVER = System.getProperty("httpdns.host", "182.254.116.116");
    /**
     * The %s slots take the host name and, in the second form, the outbound DNS IP from DNSTool;
     * for example, host "a.com" fills the first form as ".../d?dn=a.com".
     */
    private static final String DNS_HOST_HTTP_URL = "http://" + DNS_HOST_HTTP_SERVER + "/d?dn=%s";
    private static final String DNS_HOST_HTTP_URL_WITH_IP = "http://" + DNS_HOST_HTTP_SERVER + "/d?dn=%s&ip=%s";



    /**
     * This sentinel selects the platform default resolver; results from it leave mDns unset.
     */
    private static final String DNS_HOST_DEFAULT = "default";


    NsLookupTask(TaskInfo info) {
        super(info, TaskConfig.TASK_NAME_NS_LOOKUP);
    }

    @Override
    protected void run() {
        // Without a host there is nothing to resolve; returning here skips the progress report, so
        // listeners get only the start and finish events that start() sends.
        if (mTaskInfo == null || StringExt.isNullOrEmpty(mTaskInfo.getHost()) || isStopped()) {
            return;
        }

        NsLookupTaskProgressData data = new NsLookupTaskProgressData();
        data.mHost = mTaskInfo.getHost();
        data.mDefaultDns = DeviceInfo.getDNSServers();
        List<NsLookupTaskProgressData.DnsResolveInfo> dnsResolveInfos = new ArrayList<>();

        //Dns解析
        List<String> dnsHosts = new ArrayList<>();
        //默认dns
        dnsHosts.add(DNS_HOST_DEFAULT);
        // Each device DNS server is both resolved through and looked up for IpInfo;
        // mDefaultDnsInfos stays null when the device reports no servers.
        if (data.mDefaultDns != null && data.mDefaultDns.size() != 0) {
            //系统dns
            dnsHosts.addAll(data.mDefaultDns);
            data.mDefaultDnsInfos = new ArrayList<>();

            // mDefaultDnsInfos is filled in the order of mDefaultDns, so index i of one list
            // matches index i of the other.
            for (int i = 0; i < data.mDefaultDns.size(); i ++) {
                data.mDefaultDnsInfos.add(IpInfoTool.getIpInfo(data.mDefaultDns.get(i)));
            }
        }
        if (!StringExt.isNullOrEmpty(mTaskInfo.getComparedDnsServer())) {
            //对比dns
            dnsHosts.add(mTaskInfo.getComparedDnsServer());
        }

        //httpdns解析
        dnsHosts.add(DNS_HOST_HTTP_OUT_IP);
        dnsHosts.add(DNS_HOST_HTTP_OUT_DNS);

        // Results follow this list's order: default, device servers, comparison server, HTTP with
        // IP, HTTP with outbound DNS. A stop here returns before anything is reported.
        for (String dnsHost : dnsHosts) {
            if (isStopped()) {
                return;
            }

            NsLookupTaskProgressData.DnsResolveInfo dnsResolveInfo = new NsLookupTaskProgressData.DnsResolveInfo();

            try {
                List<String> resolvedIpList = null;
                if (DNS_HOST_HTTP_OUT_IP.equals(dnsHost) || DNS_HOST_HTTP_OUT_DNS.equals(dnsHost)) {
                    Http http = null;
                    if (DNS_HOST_HTTP_OUT_IP.equals(dnsHost)) {
                        dnsResolveInfo.mMethod = NsLookupTaskProgressData.DnsResolveInfo.METHOD_SPECIFY_HTTPDNS_OUT_IP;

                        http = new Http(String.format(DNS_HOST_HTTP_URL, data.mHost), CoreConfig.getApplicationContext());
                    } else {
                        dnsResolveInfo.mMethod = NsLookupTaskProgressData.DnsResolveInfo.METHOD_SPECIFY_HTTPDNS_OUT_DNS;

                        // When no outbound DNS IP is available, http stays null and the entry
                        // keeps error -1, time 0 and an empty address list.
                        String outDnsIp = DNSTool.getOutDnsIp();
                        if (outDnsIp != null) {
                            http = new Http(String.format(DNS_HOST_HTTP_URL_WITH_IP, data.mHost, outDnsIp), CoreConfig.getApplicationContext());
                        }
                    }

                    if (http != null) {
                        http.start();

                        String responseText = http.getDataText();

                        resolvedIpList = new ArrayList<>();
                        if (!StringExt.isNullOrEmpty(responseText)) {
                            String[] ips = responseText.split(";");
                            for (String ip : ips) {
                                resolvedIpList.add(ip);
                            }

                            Collections.sort(resolvedIpList);

                            dnsResolveInfo.mError = 0;
                        } else {
                            dnsResolveInfo.mError = -1;
                        }

                        // For HTTP lookups mTime is the request's total time; for resolver lookups
                        // it is the resolver's delay.
                        dnsResolveInfo.mTime = http.getAllTime();
                        dnsResolveInfo.mResolvedIps = getResolvedIp(resolvedIpList);

                    } else {
                        dnsResolveInfo.mError = -1;
                    }
                } else {
                    DnsResolve dnsResolve = null;
                    if (DNS_HOST_DEFAULT.equals(dnsHost)) {
                        dnsResolveInfo.mMethod = NsLookupTaskProgressData.DnsResolveInfo.METHOD_DEFAULT;

                        dnsResolve = new DnsResolve(data.mHost);
                    } else {
                        dnsResolveInfo.mMethod = NsLookupTaskProgressData.DnsResolveInfo.METHOD_SPECIFY_DNS;

                        // InetAddress.getByName turns the server string into an address; a name it
                        // cannot resolve throws UnknownHostException, which the catch below
                        // records.
                        dnsResolve = new DnsResolve(data.mHost, InetAddress.getByName(dnsHost));
                    }

                    if (dnsResolve == null) {
                        continue;
                    }

                    dnsResolve.start();

                    // A null result becomes an empty list so the sort and getResolvedIp always get
                    // a list; an empty list then yields error -1.
                    resolvedIpList = dnsResolve.getAddresses();
                    if (resolvedIpList == null) {
                        resolvedIpList = new ArrayList<>();
                    }

                    Collections.sort(resolvedIpList);

                    // Only named servers fill mDns; for the default resolver it stays null.
                    if (!DNS_HOST_DEFAULT.equals(dnsHost)) {
                        dnsResolveInfo.mDns = dnsHost;
                    }

                    if (resolvedIpList != null && resolvedIpList.size() != 0) {
                        dnsResolveInfo.mError = 0;
                    } else {
                        dnsResolveInfo.mError = -1;
                    }

                    dnsResolveInfo.mTime = dnsResolve.getDelay();
                    dnsResolveInfo.mResolvedIps = getResolvedIp(resolvedIpList);
                }

                dnsResolveInfos.add(dnsResolveInfo);
            } catch (UnknownHostException e) {
                // This catch still adds the entry, with error -1 and the server string, so every
                // key in dnsHosts that is not skipped adds one result.
                e.printStackTrace();
                dnsResolveInfo.mError = -1;
                dnsResolveInfo.mDns = dnsHost;
                dnsResolveInfos.add(dnsResolveInfo);
            }
        }

        data.mDnsResolveInfos = dnsResolveInfos;

        reportRunningProgress(100, data);
    }

    @Override
    protected void onStopped() {

    }

    /**
     * Wraps each address string in a ResolvedIp with its own IpInfoTool lookup and keeps the input
     * order; null input returns null rather than an empty list.
     */
    private List<NsLookupTaskProgressData.ResolvedIp> getResolvedIp(List<String> ips) {
        if (ips == null) {
            return null;
        }

        List<NsLookupTaskProgressData.ResolvedIp> list = new ArrayList<>();

        for (String ip : ips) {
            NsLookupTaskProgressData.ResolvedIp resolvedIp = new NsLookupTaskProgressData.ResolvedIp();
            resolvedIp.mIp = ip;
            resolvedIp.mIpInfo = IpInfoTool.getIpInfo(ip);

            list.add(resolvedIp);
        }

        return list;
    }

    public static final class NsLookupTaskProgressData extends TaskProgress.TaskProgressData {

        public String mHost;
        public List<DnsResolveInfo> mDnsResolveInfos;

        public List<String> mDefaultDns;
        public List<IpInfo> mDefaultDnsInfos;

        public static class ResolvedIp {
            public String mIp;
            /**
             * mIpInfo starts as a fresh IpInfo; toString prints "*" in place of a null address.
             */
            public IpInfo mIpInfo = new IpInfo();

            @Override
            public String toString() {
                return new StringBuilder()
                        .append(mIp == null ? "*" : mIp)
                        .append(" ")
                        .append(mIpInfo.toString()).toString();
            }
        }

        /**
         * mMethod holds one of the METHOD_ constants. mError is 0 on success and -1 otherwise, and
         * it starts at -1, so an entry never marked successful counts as failed.
         */
        public static class DnsResolveInfo {
            public static final int METHOD_DEFAULT = 1;
            public static final int METHOD_SPECIFY_DNS = 2;
            public static final int METHOD_SPECIFY_HTTPDNS_OUT_IP = 3;
            public static final int METHOD_SPECIFY_HTTPDNS_OUT_DNS = 4;

            public int mMethod;
            public String mDns;
            public List<ResolvedIp> mResolvedIps = new ArrayList<>();
            public double mTime;
            public int mError = -1;
        }

        /**
         * Returns true when every entry has a nonzero error, when the list is null, or when it is
         * empty (0 == 0). For example, errors 0, -1, -1 give err 2 of 3, so the result is false.
         */
        public boolean isAllFailed() {
            boolean failed = true;
            if (mDnsResolveInfos != null) {
                int err = 0;
                for (int i = 0; i < mDnsResolveInfos.size(); i ++) {
                    DnsResolveInfo info = mDnsResolveInfos.get(i);
                    if (info.mError != 0) {
                        ++err;
                    }
                }

                failed = (err == mDnsResolveInfos.size());
            }

            return failed;
        }
    }
}
