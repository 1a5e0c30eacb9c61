/*
 * Carries out protocols as HTTP requests on one Volley request queue created when the shared
 * executor initializes. For each protocol, startInternal builds a byte-array request whose method,
 * address and body come from the protocol. It passes the raw response bytes back through
 * onResponse and turns a failure into one of the two executor error codes. The returned token lets
 * the caller cancel that request.
 */
package com.tencent.huatuo.protocol.impl;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;
import com.tencent.huatuo.core.CoreConfig;
import com.tencent.huatuo.protocol.ProtocolBase;
import com.tencent.huatuo.protocol.ProtocolExecutor;
import com.tencent.huatuo.tool.util.DeviceInfo;
import com.tencent.huatuo.tool.util.StringExt;

import java.util.HashMap;
import java.util.Map;

public class HttpProtocolExecutor extends ProtocolExecutor {

    private RequestQueue mRequestQueue;

    @Override
    protected void init() {
        super.init();

        // The queue is built from the application context here, so that context must be available
        // when the executor class first loads.
        mRequestQueue = Volley.newRequestQueue(CoreConfig.getApplicationContext());
        mRequestQueue.start();
    }

    /**
     * Maps the protocol's method text to a Volley method, ignoring case; null, empty or any other
     * text falls back to GET, so "post" gives POST and "PUT" gives GET.
     */
    private int getMethod(ProtocolBase protocol) {
        int method = Request.Method.GET;

        String methodString = prepareCmdType(protocol);

        if (!StringExt.isNullOrEmpty(methodString)){
            switch (methodString.toUpperCase()){
                case "GET":
                    method = Request.Method.GET;
                    break;
                case "POST":
                    method = Request.Method.POST;
                    break;
            }
        }

        return method;
    }

    @Override
    protected ExecuteToken startInternal(final ProtocolBase protocol) {
        // Failures are reported by the deliverError override below rather than through an error
        // listener, hence the null listener argument.
        Request<byte[]> request = new Request<byte[]>(getMethod(protocol), prepareCmd(protocol), null) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // Every request carries the device's default user agent string.
                headers.put("User-Agent", DeviceInfo.getDefaultUserAgent(CoreConfig.getApplicationContext()));
                return headers;
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                // The body is packed from the protocol's request parameter at the moment Volley
                // asks for it.
                return prepareRequestData(protocol);
            }

            @Override
            protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
                // Keeps the raw bytes; decoding is left to the protocol's unpackResponse.
                return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
            }

            @Override
            protected void deliverResponse(byte[] response) {
                onResponse(protocol, response);
            }

            @Override
            public void deliverError(VolleyError error) {
                // A null error, or one with no HTTP response attached, is reported as
                // EXECUTOR_ERROR_TIMEOUT; one that carries a server response, such as an error
                // status, is reported as EXECUTOR_ERROR_OTHER.
                if (error == null || error.networkResponse == null) {
                    onError(protocol, EXECUTOR_ERROR_TIMEOUT);
                } else {
                    onError(protocol, EXECUTOR_ERROR_OTHER);
                }
            }
        };

        // Caching is turned off so each call reaches the server again.
        request.setShouldCache(false);
        mRequestQueue.add(request);

        return new HttpExecuteToken(request);
    }

    public class HttpExecuteToken extends ProtocolExecutor.ExecuteToken{

        private Request<byte[]> mRequest;

        protected HttpExecuteToken(Request<byte[]> request) {
            super();
            this.mRequest = request;
        }

        @Override
        public boolean cancel() {
            boolean succeed = false;

            // Only the first cancel of a live request returns true; later calls return false.
            if (mRequest != null && !mRequest.isCanceled()) {
                mRequest.cancel();
                succeed = true;
            }

            return succeed;
        }
    }
}
