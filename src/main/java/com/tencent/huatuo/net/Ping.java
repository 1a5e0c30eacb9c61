/*
 * Runs the system ping binary against one host through a LinuxShell and turns its text output into
 * packet counts, loss rate, round-trip statistics, a median TTL and the resolved address, all read
 * back through getters. start() drives everything: launchPing checks the target, builds and
 * executes the command and records the elapsed time; the output is lower-cased and either treated
 * as total loss or handed to the four parsers, each of which fills its own fields. cancel() aborts
 * the same shell instance that start() executes on. The getters only hold parsed values after
 * start() has returned.
 */
package com.tencent.huatuo.net;

import com.tencent.huatuo.tool.log.CLog;
import com.tencent.huatuo.tool.shell.CommandResult;
import com.tencent.huatuo.tool.shell.LinuxShell;

import java.util.ArrayList;
import java.util.Collections;

/**
 * <pre>
 * @description: 通过命令ping目标地址，从返回的ping结果中解析出详细数据
 * @usage:
 *  直接采用构造方法传递ping的目标及ping的次数
 Ping ping = new Ping("x.x.x.x");
 ping.start();
 如果需要随时停止可以调用 ping.cancel()
 *
 * 注意：ping的次数为整型数字，例如要ping10次,就需要传入一个参数 new Ping(10, "x.x.x.x")
 *
 * ping的结果输出仅限于标准ping工具的输出格式
 * </pre>
 */

public class Ping extends NetModel {
    private final static String TAG = "Ping";

    /**
     * Passed to ping as -c (number of probes), and size as -s (payload bytes); the shorter
     * constructors default them to 4 and 32.
     */
    private int count;
    private String target ;
    //分析ip
    private final boolean analysisIp;
    private int size ;

    /**
     * 目标的ip地址
     */
    private String ip = null;
    /**
     * 发送ping包个数
     */
    private int transmit = 0;

    /**
     * 接收ping包个数
     */
    private int receive = 0;

    /**
     * 失包率
     */
    private float lossRate = 1.0f;

    /**
     * ping时间，最短，平均，最长，标准差
     */
    private float rttMin = Float.NaN;
    /**
     * These start as NaN, and parseDelayFromPing resets them to 0 before parsing. So NaN remains
     * only if start() took the total-loss or empty-output path or never ran; TraceRoute relies on
     * this to decide whether to record a time.
     */
    private float rttAvg = Float.NaN;
    private float rttMax = Float.NaN;
    private float rttMDev = Float.NaN;

    /**
     * ping包中的TTL
     */
    private int ttl = 0;

    /**
     * 采用系统命令执行后的总时间
     */
    private double totalTime = 0.0d;

    /**
     * One shell per instance, shared by launchPing and cancel so that cancel reaches the running
     * command.
     */
    private transient LinuxShell mLinuxShell = LinuxShell.create();

    public Ping(String aim) {
        // Defaults to 4 probes of 32 bytes, with address parsing on.
        this(4, 32, aim);
    }

    public Ping(int count, String aim) {
        this(count, 32, aim);
    }
    public Ping( int count, int size,String aim) {
        this(count, size, aim, true);
    }

    public Ping( int count, int size,String aim, boolean analysisIp) {
        this.analysisIp = analysisIp;
        this.count = count;
        this.size = size;
        this.target = aim;
    }

    private String launchPing() {
        // The target is embedded in the command string. Rejecting it here keeps a leading '-' from
        // being read as an option and keeps spaces or shell characters out.
        if (!isValidTarget(target)) {
            return null;
        }
        // -i 0.2 sets the interval between probes and -W 4 the per-reply timeout; for new Ping(10,
        // "host") this gives "/system/bin/ping -i 0.2 -c 10 -s 32 -W 4 host".
        String cmd = String.format("/system/bin/ping -i 0.2 -c %d -s %d -W 4 %s", count,size,target);

        CommandResult result = mLinuxShell.exec(cmd);
        if (result == null) {
            return null;
        }

        // totalTime is updated only when exec returned a result; otherwise it keeps its previous
        // value.
        totalTime = result.getTime();
        return result.getText();
    }

    private static boolean isValidTarget(String aim) {
        if (aim == null || aim.length() == 0 || aim.charAt(0) == '-') {
            return false;
        }
        for (int i = 0; i < aim.length(); i++) {
            char c = aim.charAt(i);
            // Admits hostnames, dotted IPv4 and IPv6 literals including a % zone suffix; any other
            // character fails the whole target.
            if (!(Character.isLetterOrDigit(c) || c == '.' || c == '-' || c == ':' || c == '_' || c == '%')) {
                return false;
            }
        }
        return true;
    }

    private String parseIpFromPing(String res) {
        String ip = null;
        try {
            if (res.contains("ping")) {
                int IpBegin = res.indexOf("(");
                int IpEnd = res.indexOf(")");
                ip = res.substring(IpBegin + 1, IpEnd);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ip;
    }
    private void parseLossFromPing(String res) {
        // Counters are reset first so values from an earlier run never survive; if no statistics
        // line is found, lossRate stays 1 (total loss).
        transmit = 0;
        error = 0;
        receive = 0;
        lossRate = 1f;
        try {
            if (res.contains("statistics")) {
                // Takes the line after the one containing "statistics", e.g. "4 packets
                // transmitted, 3 received, 25% packet loss, time 603ms". Split on ", " this gives
                // transmit 4, receive 3 and lossRate 0.25; the "time" piece matches no branch.
                String statistics = res.substring(res.indexOf("\n", res.indexOf("statistics")) + 1);
                String[] statisticsArray = statistics.substring(0, statistics.indexOf("\n"))
                        .split(", ");
                for (String statistic : statisticsArray) {
                    if (statistic.contains(" packets transmitted")) {
                        transmit = Integer.parseInt(statistic.substring(0,
                                statistic.indexOf(" packets transmitted")));
                    } else if (statistic.contains(" received")) {
                        receive = Integer.parseInt(statistic.substring(0,
                                statistic.indexOf(" received")));
                    } else if (statistic.contains(" errors")) {
                        error = Integer.parseInt(statistic.substring(0, statistic.indexOf(" errors")));
                    } else if (statistic.contains(" packet loss")) {
                        String loss = statistic.substring(0, statistic.indexOf("%"));
                        lossRate = Float.parseFloat(loss);
                        // Converts the percentage to a fraction, so "25%" becomes 0.25.
                        lossRate = (float) (lossRate / 100.0);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseDelayFromPing(String res) {
        rttMin = 0f;
        rttAvg = 0f;
        rttMax = 0f;
        rttMDev = 0f;
        try {
            if (res.contains("rtt")) {
                String result = res.substring(res.indexOf("rtt"));
                // For "rtt min/avg/max/mdev = 10.1/12.3/15.0/1.2 ms", skipping "= " leaves
                // "10.1/12.3/15.0/1.2 ms"; the first three pieces are parsed directly and the
                // fourth is cut before " ms". If no "rtt" line exists, all four stay 0.
                result = result.substring(result.indexOf("=") + 2);
                String[] splitParameter = result.split("/");
                rttMin = Float.parseFloat(splitParameter[0]);
                rttAvg = Float.parseFloat(splitParameter[1]);
                rttMax = Float.parseFloat(splitParameter[2]);
                rttMDev = Float.parseFloat(splitParameter[3].substring(0,
                        splitParameter[3].indexOf(" ms")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private int parseTtlFromPing(String res) {
        // -1 is returned when no positive TTL can be read.
        int medianTtl = -1;
        if (res != null && res.length() > 0) {
            final ArrayList<Integer> listIntValue = new ArrayList<Integer>();
            try {
                if (res.contains("ttl")) {
                    // Each reply line contains "ttl=64 time=...", so after splitting on "ttl"
                    // every piece starting with '=' holds a TTL up to the next space; posBlank > 1
                    // requires at least one digit.
                    String[] allParts = res.split("ttl");
                    if (allParts != null && allParts.length > 0) {
                        for (int i = 0; i < allParts.length; i++) {
                            String part = allParts[i];
                            if (part != null && part.length() > 0 && part.charAt(0) == '=') {
                                int posBlank = part.indexOf(' ');
                                if (posBlank > 1) {
                                    String strTtlNumber = part.substring(1, posBlank);
                                    try {
                                        int iTtl = Integer.parseInt(strTtlNumber);
                                        if (iTtl > 0) {
                                            listIntValue.add(iTtl);
                                        }
                                    } catch (NumberFormatException e) {
                                        CLog.e(TAG, e);
                                    }
                                }
                            }
                        }
                    }
                    // take the median of the collected TTL values
                    int iSize = listIntValue.size();
                    // Takes the upper median: for TTLs 64, 52, 64, 60 the sorted list is [52, 60,
                    // 64, 64] and index 4/2 = 2 gives 64.
                    int iMiddleIndex = iSize / 2;
                    if (!listIntValue.isEmpty()) {
                        Collections.sort(listIntValue);
                        medianTtl = listIntValue.get(iMiddleIndex);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return medianTtl;
    }
    @Override
    public void start() {
        String ping = launchPing();
        if (ping != null && ping.length() > 0) {
            // Lower-casing lets the parsers match "ping", "rtt" and "ttl" regardless of the case
            // ping prints.
            ping = ping.toLowerCase();
            // Output with "100%" and no "exceed" text skips all parsing, so the rtt fields stay
            // NaN and ttl and ip keep their old values. Output with "exceed" messages is parsed
            // even at full loss.
            if (ping.contains("100%") && (!ping.contains("exceed"))) {// network
                // unreachable
                this.lossRate = 1.0f;
                error = 11;
            } else {
                parseLossFromPing(ping);
                parseDelayFromPing(ping);
                ttl = parseTtlFromPing(ping);
                if (analysisIp) {
                    ip = parseIpFromPing(ping);
                }
            }
        } else {
            error = 12;// ping result is null
        }
    }

    @Override
    public void cancel(){
        // Aborts the shell command started by launchPing; start() then continues with whatever
        // exec returned.
        mLinuxShell.abort();
    }

    /*
     * Getter Begin
     */
    public String getIp() {
        return ip;
    }

    public int getTransmit() {
        return transmit;
    }

    public int getReceive() {
        return receive;
    }

    public float getLossRate() {
        return lossRate;
    }

    public float getRttMin() {
        return rttMin;
    }

    public float getRttAvg(){
        return rttAvg;
    }

    public float getRttMax(){
        return rttMax;
    }

    public float getRttMDev(){
        return rttMDev;
    }

    public int getTtl(){
        return ttl;
    }

    public double getTotalTime(){
        return totalTime;
    }
    /*
     * Getter End
     */
    @Override
    public String toString() {
        // Reports only the address, loss rate and total time.
        return  "IP:" + ip + " LossRate:" + lossRate + " TotalTime:" + totalTime;
    }

}
