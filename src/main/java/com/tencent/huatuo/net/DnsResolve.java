package com.tencent.huatuo.net;

import com.tencent.huatuo.tool.log.CLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Resolves a host name, either with the system resolver or by asking one DNS server directly for
 * its A records over UDP.
 * <pre>
 * DnsResolve dns = new DnsResolve("www.qq.com");
 * dns.start();
 * List&lt;String&gt; ips = dns.getAddresses();
 * </pre>
 */
public final class DnsResolve {
    private static final String TAG = "DnsResolve";

    private static final int DNS_PORT = 53;
    private static final int TIMEOUT = 5000;
    private static final int TYPE_A = 1;
    private static final int CLASS_IN = 1;

    /**
     * Error codes: 2 when the query failed on the network (timeout included), 3 when the name has
     * no address. A DNS server's own nonzero reply code is kept as it is (3 is NXDOMAIN).
     */
    private static final int ERROR_IO = 2;
    private static final int ERROR_NO_ADDRESS = 3;

    private final String mHost;

    /**
     * DNS server to ask, null for the system resolver
     */
    private final InetAddress mDns;

    private final List<String> mAddresses = new ArrayList<String>();

    private int mError = 0;

    /**
     * Resolve time in milliseconds
     */
    private double mDelay = 0;

    public DnsResolve(String host) {
        this(host, null);
    }

    public DnsResolve(String host, InetAddress dns) {
        mHost = host;
        mDns = dns;
    }

    public void start() {
        mAddresses.clear();
        mError = 0;

        long startTime = System.nanoTime();
        try {
            if (mDns == null) {
                InetAddress[] addresses = InetAddress.getAllByName(mHost);
                for (InetAddress address : addresses) {
                    mAddresses.add(address.getHostAddress());
                }
            } else {
                query();
            }
        } catch (UnknownHostException e) {
            CLog.e(TAG, e);
            mError = ERROR_NO_ADDRESS;
        } catch (IOException e) {
            CLog.e(TAG, e);
            mError = ERROR_IO;
        }
        mDelay = (System.nanoTime() - startTime) / 1000000.0;

        if (mError == 0 && mAddresses.isEmpty()) {
            mError = ERROR_NO_ADDRESS;
        }
    }

    /**
     * Sends one A query to mDns and keeps the A records of the answer
     */
    private void query() throws IOException {
        final int id = new Random().nextInt(0x10000);
        final byte[] request = buildQuery(id);

        DatagramSocket socket = new DatagramSocket();
        try {
            socket.setSoTimeout(TIMEOUT);
            socket.send(new DatagramPacket(request, request.length, mDns, DNS_PORT));

            byte[] buffer = new byte[512];
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            socket.receive(packet);
            parseResponse(buffer, packet.getLength(), id);
        } finally {
            socket.close();
        }
    }

    private byte[] buildQuery(int id) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(64);
        // Header: id, flags with recursion desired, one question, no other records
        writeShort(out, id);
        writeShort(out, 0x0100);
        writeShort(out, 1);
        writeShort(out, 0);
        writeShort(out, 0);
        writeShort(out, 0);

        // Question: the name as labels, then type A and class IN
        for (String label : mHost.split("\\.")) {
            if (label.length() == 0) {
                continue;
            }
            byte[] bytes = label.getBytes();
            out.write(bytes.length);
            out.write(bytes, 0, bytes.length);
        }
        out.write(0);
        writeShort(out, TYPE_A);
        writeShort(out, CLASS_IN);

        return out.toByteArray();
    }

    private void parseResponse(byte[] data, int length, int id) throws IOException {
        if (length < 12 || readShort(data, 0) != id) {
            throw new IOException("invalid dns response");
        }

        int rcode = readShort(data, 2) & 0x000f;
        if (rcode != 0) {
            mError = rcode;
            return;
        }

        int questionCount = readShort(data, 4);
        int answerCount = readShort(data, 6);

        int pos = 12;
        for (int i = 0; i < questionCount; i++) {
            pos = skipName(data, pos) + 4;
        }

        // CNAME records may come first; only the A records are kept.
        for (int i = 0; i < answerCount && pos < length; i++) {
            pos = skipName(data, pos);
            int type = readShort(data, pos);
            int klass = readShort(data, pos + 2);
            int rdLength = readShort(data, pos + 8);
            pos += 10;

            if (type == TYPE_A && klass == CLASS_IN && rdLength == 4) {
                mAddresses.add((data[pos] & 0xff) + "." + (data[pos + 1] & 0xff) + "."
                        + (data[pos + 2] & 0xff) + "." + (data[pos + 3] & 0xff));
            }
            pos += rdLength;
        }
    }

    /**
     * Returns the position after a name, which ends with a zero label or a compression pointer
     */
    private static int skipName(byte[] data, int pos) {
        while (true) {
            int len = data[pos] & 0xff;
            if (len == 0) {
                return pos + 1;
            }
            if ((len & 0xc0) == 0xc0) {
                return pos + 2;
            }
            pos += len + 1;
        }
    }

    private static int readShort(byte[] data, int pos) {
        return ((data[pos] & 0xff) << 8) | (data[pos + 1] & 0xff);
    }

    private static void writeShort(ByteArrayOutputStream out, int value) {
        out.write((value >> 8) & 0xff);
        out.write(value & 0xff);
    }

    /**
     * Get the resolved IP addresses
     *
     * @return IP strings, empty when nothing was resolved
     */
    public List<String> getAddresses() {
        return mAddresses;
    }

    public int getError() {
        return mError;
    }

    /**
     * Get resolve time in milliseconds
     *
     * @return resolve time
     */
    public double getDelay() {
        return mDelay;
    }
}
