/*
 * Runs protocols through one shared executor: start hands a protocol to the subclass's
 * startInternal and returns a cancel token, while startWithResult blocks until the protocol's
 * listener reports back. Subclasses read the method, address and body through the prepare helpers
 * and route the outcome back into the protocol with onResponse or onError, passing one of the two
 * error codes declared here.
 */
package com.tencent.huatuo.protocol;

import com.tencent.huatuo.protocol.impl.HttpProtocolExecutor;
import com.tencent.huatuo.tool.log.CLog;

public abstract class ProtocolExecutor {

    /**
     * 执行因超时错误
     */
    public static final int EXECUTOR_ERROR_TIMEOUT  = 1;
    /**
     * 执行因其他错误
     */
    public static final int EXECUTOR_ERROR_OTHER    = 2;
    private static ProtocolExecutor sInstance       = new HttpProtocolExecutor();

    static {
        // Runs once when the class first loads, so the executor is ready before getInstance can
        // return it.
        sInstance.init();
    }


    protected ProtocolExecutor() {
    }


    public abstract class ExecuteToken {
        protected ExecuteToken() {
        }

        public abstract boolean cancel();
    }

    public static ProtocolExecutor getInstance() {
        return sInstance;
    }


    protected void init() {
    }

    /**
     * Blocks the calling thread until the protocol answers, so it must not run on the thread that
     * delivers the callbacks. It replaces any listener already set on the protocol and returns the
     * decoded response, or null for a null protocol, an error or an interrupted wait.
     */
    public Object startWithResult(final ProtocolBase protocol) {
        Object result;

        if (protocol == null) {
            result = null;
        } else {
            // Shared between the listener and the waiting thread; mDelivered is read and set only
            // while holding its monitor.
            class ResPack {
                public Object mResponse;
                public boolean mDelivered;
            }

            final ResPack resPack = new ResPack();

            protocol.setListener(new ProtocolBase.ProtocolListener<Object>() {
                @Override
                public void onDeliverResponse(Object response) {
                    // Written before entering the monitor; releasing the monitor below makes the
                    // value visible to the waiting thread.
                    resPack.mResponse = response;
                    synchronized (resPack) {
                        resPack.mDelivered = true;
                        resPack.notifyAll();
                    }
                }

                @Override
                public void onDeliverError(int errorCode) {
                    // An error leaves mResponse null, which is what the caller then receives.
                    synchronized (resPack) {
                        resPack.mDelivered = true;
                        resPack.notifyAll();
                    }
                }
            });

            // The listener is installed before the request starts, so a quick reply cannot arrive
            // with nothing to record it.
            startInternal(protocol);

            try {
                synchronized (resPack) {
                    // An answer delivered before this wait must not be waited for again.
                    while (!resPack.mDelivered) {
                        resPack.wait();
                    }
                }
            } catch (InterruptedException e) {
                // On interruption the wait ends early and whatever response is stored so far,
                // possibly null, is returned.
                CLog.e("protocol", e);
            }

            result = resPack.mResponse;
        }

        return result;
    }

    /**
     * Returns a token whose cancel stops the request, or null when protocol is null.
     */
    public ExecuteToken start(ProtocolBase protocol) {
        return protocol == null ? null : startInternal(protocol);
    }

    protected abstract ExecuteToken startInternal(ProtocolBase protocol);

    protected String prepareCmdType(ProtocolBase protocol) {
        return protocol.getCmdType();
    }

    protected String prepareCmd(ProtocolBase protocol) {
        return protocol.getCmd();
    }

    protected byte[] prepareRequestData(ProtocolBase protocol) {
        return protocol.packRequest();
    }

    protected void onResponse(ProtocolBase protocol, byte[] response) {
        protocol.parseNetworkResponse(response);
    }

    protected void onError(ProtocolBase protocol, int errorCode) {
        protocol.parseNetworkError(errorCode);
    }
}
