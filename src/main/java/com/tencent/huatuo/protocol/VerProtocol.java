/*
 * Protocol type with an untyped request whose result carries build number, version name, force
 * flag, url and des text.
 */
package com.tencent.huatuo.protocol;

public abstract class VerProtocol extends ProtocolBase<Object, VerProtocol.VerProtocolResult> {
    public static class VerProtocolResult {
        public int mBuildVer;
        public String mNameVer;
        public boolean mForce;
        public String mUrl;
        public String mDes;
    }
}
