package com.tencent.huatuo.tool.util;

import com.tencent.huatuo.tool.log.CLog;

import java.lang.reflect.Method;

public final class ReflectExt {
    private ReflectExt() {
    }

    /**
     * Calls a public method without arguments by name.
     *
     * @return the method's result, or null when the object lacks the method or the call fails.
     */
    public static Object invoke(Object object, String methodName) {
        if (object == null || StringExt.isNullOrEmpty(methodName)) {
            return null;
        }
        try {
            Method method = object.getClass().getMethod(methodName);
            return method.invoke(object);
        } catch (Exception e) {
            CLog.e("util", e);
        }
        return null;
    }
}
