package com.tencent.huatuo.net;

/**
 * 网络模型基类
 * <p>
 * Subclasses set error while start() runs; 0 means no error. Data produced on the way goes to the
 * listener through reportData.
 */
public abstract class NetModel {
    /**
     * Error code, 0 when no error happened
     */
    protected int error = 0;

    private NetModelListener mListener;

    /**
     * Runs the measurement on the calling thread
     */
    public abstract void start();

    /**
     * Stops a running start() from another thread
     */
    public abstract void cancel();

    public int getError() {
        return error;
    }

    public void setListener(NetModelListener listener) {
        mListener = listener;
    }

    /**
     * Passes data to the listener; nothing happens when no listener is set.
     */
    protected void reportData(NetModelData data) {
        final NetModelListener listener = mListener;
        if (listener != null) {
            listener.reportData(data);
        }
    }
}
