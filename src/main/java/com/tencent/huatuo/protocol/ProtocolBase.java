/*
 * Defines the contract each protocol here follows: a subclass supplies the HTTP method text, the
 * address, how to encode its request parameter and how to decode the reply bytes. An executor in
 * this package calls packRequest() and then parseNetworkResponse or parseNetworkError, which hand
 * the outcome to the one registered listener. Set the parameter and listener before starting,
 * because both are read only when the executor runs.
 */
package com.tencent.huatuo.protocol;

public abstract class ProtocolBase<REQ, RES> {

    public static final String CHARSET_NAME = "utf8";

    public interface ProtocolListener<RES> {
        void onDeliverResponse(RES response);

        void onDeliverError(int errorCode);
    }

    protected ProtocolBase() {
    }

    protected abstract String getCmdType();

    protected abstract String getCmd();

    protected abstract byte[] packRequest(REQ request);

    protected abstract RES unpackResponse(byte[] data);


    private REQ mRequestParam;
    private ProtocolListener<RES> mListener;

    public void setRequestParam(REQ param) {
        mRequestParam = param;
    }

    public void setListener(final ProtocolListener<RES> listener) {
        mListener = listener;
    }

    protected REQ getRequestParam() {
        return mRequestParam;
    }

    /**
     * Packs whatever parameter was last set, which may be null.
     */
    byte[] packRequest() {
        return packRequest(mRequestParam);
    }

    /**
     * A null decoded result is still delivered as a response, not as an error.
     */
    void parseNetworkResponse(byte[] data) {
        RES res = unpackResponse(data);
        deliverResponse(res);
    }

    void parseNetworkError(int errorCode) {
        deliverError(errorCode);
    }

    /**
     * With no listener set, responses and errors are dropped silently.
     */
    protected void deliverResponse(RES response) {
        if (mListener != null) {
            mListener.onDeliverResponse(response);
        }
    }

    protected void deliverError(int errorCode) {
        if (mListener != null) {
            mListener.onDeliverError(errorCode);
        }
    }
}
