/*
 * Traces the route to a host by resolving it with DnsResolve and then sending single ping probes
 * to the first resolved address with TTL 1, 2, … up to 32, reading the address of whichever hop
 * answers. Each hop that answers is pinged again with a Ping to obtain its average round trip.
 * Every hop becomes a TraceRouteRecord that is appended to mRecords and also passed to reportData
 * as a TraceRouteData. The loop ends when the hop equals the destination, when cancel() has
 * aborted the shell, or after 32 hops.
 */
package com.tencent.huatuo.net;

import com.tencent.huatuo.tool.log.CLog;
import com.tencent.huatuo.tool.shell.CommandResult;
import com.tencent.huatuo.tool.shell.LinuxShell;
import com.tencent.huatuo.tool.util.StringExt;

import java.util.ArrayList;
import java.util.List;

/**
 * @decription:
 *  TraceRoute traceRoute = new TraceRoute("www.qq.com");
    traceRoute.start();
    List<TraceRoute.TraceRouteRecord> routes = traceRoute.getRecords();
 */
public final class TraceRoute extends NetModel
{
    private final static String TAG = "TraceRoute";

    /**
     * Upper bound on hops, used as the last TTL probed.
     */
    private final int MAX_TRACE_COUNT = 32;

    private final String mTarget;

    private final Object lock;

    private final LinuxShell mShell = LinuxShell.create();

    private final List<TraceRouteRecord> mRecords = new ArrayList<TraceRouteRecord>();

    public static final class TraceRouteData extends NetModelData{
        private final TraceRouteRecord mRecord;
        TraceRouteData(TraceRouteRecord record){
            mRecord = record;
        }
        public TraceRouteRecord getRecord() {
            return mRecord;
        }
    }

    public TraceRoute(String target){
        this.mTarget = target;
        this.lock = this;
    }

    /**
     * Returns the internal list itself, which start() clears at its beginning.
     */
    public List<TraceRouteRecord> getRecords()
    {
        return mRecords;
    }

    @Override
    public void start(){
        if (StringExt.isNullOrEmpty(mTarget)) return;
        mRecords.clear();
        //检测解析
        DnsResolve dns = new DnsResolve(mTarget);
        dns.start();
        List<String> addrs = dns.getAddresses();
        // Without an error-free, non-empty resolution nothing is probed and the records stay
        // empty.
        if (dns.getError() == 0 && addrs != null && addrs.size() != 0){
            String address = addrs.get(0);

            if (StringExt.isNullOrEmpty(address)) {
                return;
            }

            for (int hops = 1; hops <= MAX_TRACE_COUNT; ++hops) {
                try {
                    // -t sets the probe's TTL, so the router where it expires answers with its own
                    // address; -c 1 -s 0 sends a single zero-payload packet per hop.
                    String cmd = String.format("/system/bin/ping -i 0.2 -c 1 -s 0 -t %d -W 4 %s", hops, address);
                    CommandResult result = mShell.exec(cmd);
                    // Checked right after exec so a cancelled trace stops without adding a partial
                    // record.
                    if (mShell.isAborted()) break;

                    TraceRouteRecord record = new TraceRouteRecord();
                    // "*" marks a hop whose reply gave no readable address.
                    String ip = "*";
                    if (result != null) {
                        ip = parseIp(result.getText());
                    }

                    if (ip == null) {
                        ip = "*";
                    }

                    if(!ip.equals("*")){
                        // Uses Ping's defaults (4 probes of 32 bytes). A time is added only when
                        // the average is not NaN. When the reply has no rtt line, the average is
                        // 0, and that 0 is recorded.
                        Ping ping = new Ping(ip);
                        ping.start();
                        if(!Float.isNaN(ping.getRttAvg())){
                            @SuppressWarnings("unused")
                            String round = String.format("%.2f", ping.getRttAvg());
                            record.mTimes.add(Double.valueOf(ping.getRttAvg()));
                        }
                    }

                    record.mIp = ip;
                    record.mTTL = hops;
                    mRecords.add(record);
                    //data
                    reportData(new TraceRouteData(record));

                    // Reaching the resolved destination ends the trace early.
                    if (ip.equals(address)) break;

                } catch (Exception e) {
                    //something was wrong
                    CLog.e(TAG, e);
                }
            }
        }
    }

    private String parseIp(String res) {
        String ip = null;
        if (StringExt.isNullOrEmpty(res)) {
            return ip;
        }
        res = res.toLowerCase();
        try {
            if (res.contains("from")) {
                final int start = res.indexOf("from");
                ip = res.substring((start + 5));
                if (ip.contains("(")) {
                    final int IpBegin = ip.indexOf("(");
                    final int IpEnd = ip.indexOf(")");
                    ip = ip.substring((IpBegin + 1), IpEnd);
                }else{
                    ip = ip.substring(0, ip.indexOf("\n"));
                    int cut_idx = 0;
                    if( ip.contains(":") ) {
                        cut_idx = ip.indexOf( ":" );
                    } else {
                        cut_idx = ip.indexOf( " " );
                    }
                    ip = ip.substring(0, cut_idx );
                }
            }
        } catch (Exception e) {
            CLog.e(TAG, e);
        }
        return ip;
    }
    @Override
    public void cancel(){
        mShell.abort();
    }

    public static final class TraceRouteRecord {
        int mTTL;
        String mIp;
        final List<Double> mTimes = new ArrayList<Double>();
        public TraceRouteRecord() {}
        /**
         * Copies the given times when the list is non-null; a null list leaves the record with no
         * times.
         */
        public TraceRouteRecord(int TTL, String ip, List<Double> times) {
            mTTL = TTL;
            mIp = ip;
            if (times != null){
                mTimes.addAll(times);
            }
        }
        public int getTTL() {
            return mTTL;
        }
        public String getIp() {
            return mIp;
        }
        public List<Double> getTimes() {
            // Returns a copy, so callers cannot change the record's times; TraceRoute fills mTTL,
            // mIp and mTimes directly.
            return new ArrayList<Double>(mTimes);
        }
    }
}
