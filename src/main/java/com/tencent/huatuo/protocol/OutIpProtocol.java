/*
 * Protocol type taking a Routine.RoutineResult and yielding an IP string preset to placeholder
 * text.
 */
package com.tencent.huatuo.protocol;

import com.tencent.huatuo.core.routine.Routine;

public abstract class OutIpProtocol extends ProtocolBase<Routine.RoutineResult, OutIpProtocol.OutIpProtocolResult> {
    public static class OutIpProtocolResult{
        public String mIp="未知";
    }
}
