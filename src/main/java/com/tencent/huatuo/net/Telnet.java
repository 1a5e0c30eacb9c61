package com.tencent.huatuo.net;

import com.tencent.huatuo.tool.log.CLog;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Checks whether a TCP port answers by opening a connection to it and closing it again.
 * <p>
 * A refused connection is an answer too: the port is closed and there is no error. An
 * unresolvable host, a timeout or any other failure is an error.
 */
public final class Telnet {
    private static final String TAG = "Telnet";

    /**
     * Connect timeout in milliseconds
     */
    private static final int TIMEOUT = 5000;

    private static final int ERROR_IO = 2;
    private static final int ERROR_UNKNOWN_HOST = 3;

    private final String mHost;
    private final int mPort;

    private int mError = 0;
    private boolean mIsConnected = false;

    /**
     * Connect time in milliseconds
     */
    private double mDelay = 0;

    public Telnet(String host, int port) {
        mHost = host;
        mPort = port;
    }

    public void start() {
        mError = 0;
        mIsConnected = false;

        // Resolved before the clock starts, so the delay covers the connection alone.
        InetSocketAddress address = new InetSocketAddress(mHost, mPort);
        if (address.isUnresolved()) {
            mError = ERROR_UNKNOWN_HOST;
            return;
        }

        Socket socket = new Socket();
        long startTime = System.nanoTime();
        try {
            socket.connect(address, TIMEOUT);
            mIsConnected = true;
        } catch (ConnectException e) {
            // Refused: the port is closed
            CLog.d(TAG, mHost + ":" + mPort + " " + e.getMessage());
        } catch (IOException e) {
            CLog.e(TAG, e);
            mError = ERROR_IO;
        } finally {
            mDelay = (System.nanoTime() - startTime) / 1000000.0;
            try {
                socket.close();
            } catch (IOException e) {
                CLog.e(TAG, e);
            }
        }
    }

    /**
     * Get connect time in milliseconds
     *
     * @return connect time
     */
    public double getDelay() {
        return mDelay;
    }

    public int getError() {
        return mError;
    }

    public boolean isConnected() {
        return mIsConnected;
    }
}
