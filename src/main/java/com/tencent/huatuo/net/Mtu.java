package com.tencent.huatuo.net;

import android.annotation.SuppressLint;

import com.tencent.huatuo.tool.shell.CommandResult;

/**
 * @description MTU detection with ping
 */
@SuppressLint("DefaultLocale")
public class Mtu extends NetModel {
    // MTU
    private int mtu_value = -1;

    // Shell used to run ping
    private transient com.tencent.huatuo.tool.shell.LinuxShell mLinuxShell = com.tencent.huatuo.tool.shell.LinuxShell.create();

    // Ping Mtu count
    private int count;

    // size
    private int size;

    // ping target
    private String target;

    /**
     * Construction method
     *
     * @param count
     * @param target
     */
    public Mtu(int count, String target) {
        this.count = count;
        this.target = target;
    }

    public Mtu(String aim) {
        this(1, aim);
    }

    /**
     * Launch ping
     *
     * @return ping
     */
    private String launchPing() {
        // size must be set before each call. -M do forbids fragmentation, so an oversized packet
        // is reported instead of being split.
        CommandResult result = mLinuxShell.exec(String.format("/system/bin/ping -M do -c %d -s %d %s", count, size, target));
        return result == null ? null : result.getText();
    }

    /**
     * This ping value check frag flag
     *
     * @param ping return value
     * @return true if the reply carries the DF flag
     */
    private boolean checkDFFlagFromPing(String ping) {

        // Becomes true only when the lower-cased output contains both "icmp_seq" and " df ".
        boolean dfFlag = false;
        try {
            // ping reply, e.g.
            // icmp_seq=0 ttl=249 time=53.6 ms
            if (ping.contains("icmp_seq")) {

                //PING127.0.0.1(127.0.0.1)20(48)bytesofdata.
                //From127.0.0.1icmpseq=1Packetneedstobefragmented
                if (ping.contains(" df ")) {
                    dfFlag = true;
                } else {
                    dfFlag = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dfFlag;
    }

    /**
     * This ping value check mtu
     *
     * @param candidate_mtu mtu to check
     * @return -1 on failure, 1 if too big, 0 if too small, otherwise the found mtu
     */
    private int checkMtuFromPing(int candidate_mtu) {

        String ping;
        int value;

        // Candidates below 100 return -1 without pinging.
        if (candidate_mtu < 100) {
            value = -1;// NeedSet
        } else {
            // The payload excludes the 20-byte IPv4 header and the 8-byte ICMP header, e.g. 1500
            // gives 1472.
            size = candidate_mtu - 28;

            ping = launchPing();
            if (ping != null && ping.length() > 0) {
                ping = ping.toLowerCase();
                if (checkDFFlagFromPing(ping)) {
                    value = 1;// TooBig
                } else {
                    // The candidate was not rejected, so one byte more is tried. If that is
                    // rejected, the candidate is the exact MTU.
                    size = candidate_mtu + 1 - 28;
                    ping = launchPing();
                    if (ping != null && ping.length() > 0) {
                        ping = ping.toLowerCase();
                        if (checkDFFlagFromPing(ping)) {
                            // Found values are at least 100, so they never collide with the codes
                            // 1, 0 and -1.
                            value = candidate_mtu;// Found
                        } else {
                            value = 0;// TooSmall
                        }
                    } else {
                        // Missing or empty ping output sets error 12.
                        value = -1;// NeedSet
                        error = 12;
                    }
                }
            } else {
                value = -1;// NeedSet
                error = 12;
            }
        }
        return value;
    }

    /**
     * range check Mtu return value
     *
     * @param mtu_small before check value
     * @param mtu_big   after by check value
     * @return the found Value
     */
    private int checkMtufromZone(int mtu_small, int mtu_big) {
        int checkValue = -1;
        // Adjacent bounds leave nothing between them and give -1.
        if (mtu_small < mtu_big - 1) {
            int minRange = 0;
            // For example, bounds 1472 and 1492 give a range of 0 to 19.
            int maxRange = mtu_big - mtu_small - 1;

            while (minRange <= maxRange) {
                int middle_value = (minRange + maxRange) / 2;
                checkValue = checkMtuFromPing(mtu_small + middle_value);
                //find the most close to the top 
                if (checkValue > 1) {
                    break;
                } else if (checkValue == 0) {
                    //along the right, with the least to direction of search
                    minRange = middle_value + 1;
                } else if (checkValue == 1) {
                    //aLong along the left, the direction to seek the most minor
                    maxRange = middle_value - 1;
                } else {
                    break;
                }
            }
        }
        return checkValue;
    }

    @Override
    public void start() {
        // Candidate MTU sizes
        int[] mtu_size = {1500, 1492, 1472, 1468, 1430, 1400, 576};

        int checkValue;
        int flag;

        // Sizes are tried from largest to smallest, and a too-big result moves on to the next one.
        // If no branch breaks out, mtu_value ends as -1.
        for (int i = 0; i < mtu_size.length; i++) {
            checkValue = checkMtuFromPing(mtu_size[i]);
            // After cancel, returns without changing mtu_value.
            if (mLinuxShell.isAborted()) {
                return;
            }
            if (checkValue > 1) {
                // find
                mtu_value = mtu_size[i];
                break;
            } else if (checkValue == -1) {
                // failed
                mtu_value = -1;
                break;
            } else if (checkValue == 1) {
                flag = 1;
            } else {
                flag = -1;
            }

            // Search between the current and the previous size
            if (flag == -1 && i != 0) {
                // A too-small result places the MTU between this size and the previous, larger
                // one.
                mtu_value = checkMtufromZone(mtu_size[i], mtu_size[i - 1]);
                break;
            } else if (flag == -1 && i == 0) {
                // 1500 has no larger candidate above it, so the value is set to -1.
                mtu_value = -1;
            }
        }
    }

    @Override
    public void cancel() {
        mLinuxShell.abort();
    }

    /**
     * Get Mtu Value
     *
     * @return Get Mtu Value
     */
    public int getMtu() {
        return mtu_value;
    }

    @Override
    public String toString() {
        return "MTU:" + mtu_value;
    }
}
