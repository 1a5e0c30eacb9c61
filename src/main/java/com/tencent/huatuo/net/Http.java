package com.tencent.huatuo.net;

import android.content.Context;

import com.tencent.huatuo.tool.util.DeviceInfo;
import com.tencent.huatuo.tool.util.StreamExt;
import com.tencent.huatuo.tool.util.StringExt;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Fetches a URL and follows redirects itself, recording connect and response timings, headers per
 * hop, the Server value and up to about 10 KB of body.
 */
public final class Http extends NetModel {
    /**
     * Reading stops once at least this many bytes are buffered. A final 1 KB read can overshoot,
     * so the body holds at most 9215 + 1024 = 10239 bytes.
     */
    private static final int MAX_READ_COUNT = 9216;

    /**
     * Like HttpURLConnection's own following, a chain of more than 20 redirects fails.
     */
    private static final int MAX_JUMP_COUNT = 20;

    /**
     * IO Connect time in nanoseconds
     */
    private long mConnectTime = 0;

    /**
     * IO Request time in nanoseconds
     */
    private long mRequestTime = 0;

    /**
     * IO Response time in nanoseconds
     */
    private long mResponseTime = 0;

    /**
     * Target url
     */
    private String mUrl;

    /**
     * HttpUrlConnection
     */
    private HttpURLConnection mHttpUrlConnection = null;

    /**
     * Response code
     */
    private int mCode = 0;

    /**
     * Http data
     */
    private byte[] mData;

    /**
     * Http headers
     */
    private List<String> mHeaders = new ArrayList<String>();

    private String mHost;

    /**
     * Whether the url is jumped
     */
    private boolean mIsJumped;

    /**
     * Redirects followed so far
     */
    private int mJumpCount;

    /**
     * Input stream
     */
    private InputStream mInputStream;

    /**
     * Error stream
     */
    private InputStream mErrorStream;

    /**
     * User-agent
     */
    public String mUa = null;

    /**
     * Web服务器
     */
    private String mServer;

    private Context mContext;

    /**
     * Construction method
     *
     * @param url target URL
     */
    public Http(String url, Context context) {
        this.mUrl = url;
        this.mContext = context;
    }

    public Http(String url, String host, Context context) {
        this.mUrl = url;
        this.mHost = host;
        this.mContext = context;
    }

    public void setUserAgent(String ua) {
        mUa = ua;
    }

    @Override
    public void start() {
        // With a null or empty URL nothing happens and error stays as it was.
        if (StringExt.isNullOrEmpty(mUrl))
            return;

        // MalformedURLException and UnknownHostException extend IOException, so their catches must
        // stay ahead of it for codes 7 and 3 to be set.
        try {
            URL url = new URL(mUrl);
            mHttpUrlConnection = ((HttpURLConnection) url.openConnection());
            // Redirects are followed below through the Location header, so each hop's headers and
            // Server value get recorded.
            mHttpUrlConnection.setInstanceFollowRedirects(false);
            mHttpUrlConnection.setReadTimeout(10000);
            mHttpUrlConnection.setConnectTimeout(10000);
            mHttpUrlConnection.setUseCaches(false);

            // Sends a Host header that can differ from the host named in the URL.
            if (mHost != null)
                mHttpUrlConnection.setRequestProperty("Host", mHost);
            if (mUa == null) {
                mUa = DeviceInfo.getDefaultUserAgent(mContext);
            }
            if (mUa != null) {
                mHttpUrlConnection.setRequestProperty("User-Agent", mUa);
            }

            /*****************************************************
             * Connect ip
             *****************************************************/
            long startTime = System.nanoTime();
            mHttpUrlConnection.connect();
            mConnectTime = System.nanoTime() - startTime;
        } catch (MalformedURLException e) {
            com.tencent.huatuo.tool.log.CLog.e("io", e);
            error = 7;
        } catch (UnknownHostException e) {
            com.tencent.huatuo.tool.log.CLog.e("io", e);
            error = 3;
        } catch (IOException e) {
            com.tencent.huatuo.tool.log.CLog.e("io", e);
            error = 2;
        } catch (Exception e) {
            com.tencent.huatuo.tool.log.CLog.e("io", e);
            error = 1;
        }


        // Timing starts before getResponseCode, so response time covers waiting for the status
        // line as well as reading the body.
        long startTime = System.nanoTime();
        try {
            if (error == 0) {
                try {
                    mCode = mHttpUrlConnection.getResponseCode();

                    StringBuilder headerText = new StringBuilder();
                    // Get status header
                    Map<String, List<String>> map = mHttpUrlConnection.getHeaderFields();
                    // Compose status header
                    String location = mHttpUrlConnection.getHeaderField("Location");
                    // A null key is the status line. Its value is appended without a "key: "
                    // prefix.
                    for (Map.Entry<String, List<String>> entry : map.entrySet()) {
                        String key = entry.getKey();
                        if (key != null) {
                            // Headers whose names contain X-Android are dropped entirely, name and
                            // value.
                            if (key.contains("X-Android")) {
                                continue;
                            } else if (key.contains("Server")) {
                                StringBuilder serverStr = new StringBuilder();
                                // Multiple values are joined with no separator.
                                for (String value : entry.getValue()) {
                                    serverStr.append(value);
                                }
                                // Only the first Server value seen across redirect hops is kept.
                                if (mServer == null) {
                                    mServer = serverStr.toString();
                                }
                            }
                            headerText.append(key + ": ");
                        }
                        for (String value : entry.getValue()) {
                            headerText.append(value);
                        }
                        headerText.append("\n");
                    }
                    if (headerText.length() > 0)
                        headerText.deleteCharAt(headerText.length() - 1);
                    // Adds one entry per response, so after redirects the list holds one string
                    // per hop, in order.
                    mHeaders.add(headerText.toString());
                    // Follows the redirect by running start again on the new URL, resolved against
                    // this hop's URL, after closing this hop. This frame's finally runs after the
                    // nested call returns, so its response time, measured from this hop, is
                    // written last.
                    if (!StringExt.isNullOrEmpty(location)) {
                        if (++mJumpCount > MAX_JUMP_COUNT) {
                            error = 13;
                            return;
                        }
                        URL current = mHttpUrlConnection.getURL();
                        URL next = new URL(current, location);
                        // A Host header given for the first server is not sent to another one.
                        if (!next.getHost().equalsIgnoreCase(current.getHost()))
                            mHost = null;
                        mUrl = next.toString();
                        mIsJumped = true;
                        close();
                        start();
                        return;
                    }
                } catch (IOException e) {
                    // If the status or headers cannot be read, no body is read and no response
                    // time is kept. Finally still closes the connection.
                    error = 13;
                    return;
                }

                InputStream in;
                // Bodies of responses outside 2xx are read from the error stream, which is null
                // when such a response has no body.
                if (mCode >= 200 && mCode <= 299) {
                    mInputStream = mHttpUrlConnection.getInputStream();
                    in = mInputStream;
                } else {
                    mErrorStream = mHttpUrlConnection.getErrorStream();
                    in = mErrorStream;
                }

                // Read at most MAX_READ_COUNT bytes (rounded up to the buffer size)
                byte[] b = new byte[1024];
                int len;
                ByteArrayOutputStream out = new ByteArrayOutputStream(1024);
                while (in != null && (len = in.read(b, 0, b.length)) != -1) {
                    out.write(b, 0, len);
                    int currentSize = out.size();
                    if (currentSize >= MAX_READ_COUNT)
                        break;
                }
                // 获取数据
                mData = out.toByteArray();
            }

        } catch (IOException e) {
            com.tencent.huatuo.tool.log.CLog.e("io", e);
            error = 8;
        } catch (Exception e) {
            com.tencent.huatuo.tool.log.CLog.e("io", e);
            error = 1;
        } finally {
            // Response time is kept only when no error code was set.
            if (error == 0)
                mResponseTime = System.nanoTime() - startTime;
            close();
        }
    }

    /**
     * Close socket connection
     */
    private void close() {
        StreamExt.close(mInputStream);
        StreamExt.close(mErrorStream);
        // Clearing the reference means a second close, for example through cancel, skips
        // disconnect.
        if (mHttpUrlConnection != null) {
            mHttpUrlConnection.disconnect();
            mHttpUrlConnection = null;
        }
    }

    @Override
    public void cancel() {
        close();
    }

    /**
     * Get HTTP status code
     *
     * @return Status code
     */
    public int getCode() {
        return this.mCode;
    }

    /**
     * Get response time in milliseconds
     *
     * @return response time
     */
    public double getResponseTime() {
        // Converts nanoseconds to milliseconds, e.g. 25,000,000 ns gives 25.0.
        return this.mResponseTime / 1000000.0;
    }

    /**
     * Get total time (connect, request and response) in milliseconds
     *
     * @return total time
     */
    public double getAllTime() {
        return (this.mConnectTime + this.mRequestTime + this.mResponseTime) / 1000000.0;
    }

    /**
     * Whether the URL is jumped
     *
     * @return <b>true</b> if URL is jumped, otherwise return <b>false</b>
     */
    public boolean isJumped() {
        return mIsJumped;
    }

    /**
     * Get length of HTTP data
     *
     * @return length of HTTP data
     */
    public int getDataLength() {
        return mData == null ? 0 : mData.length;
    }

    /**
     * Get the data of HTTP
     *
     * @return HTTP data
     */
    public byte[] getData() {
        return mData;
    }

    /**
     * Get data UTF8 format of HTTP
     *
     * @return HTTP data
     */
    public String getDataText() {
        try {
            // Returns null when no body was read or decoding fails.
            return new String(mData, "UTF8");
        } catch (Exception e) {
            com.tencent.huatuo.tool.log.CLog.e("shell", e);
        }
        return null;
    }

    /**
     * Get HTTP headers
     *
     * @return HTTP headers
     */
    public List<String> getHeaders() {
        // Returns the internal list, not a copy.
        return mHeaders;
    }

    /**
     * 获取Web服务器
     *
     * @return web服务器
     */
    public String getServer() {
        return mServer;
    }

}
