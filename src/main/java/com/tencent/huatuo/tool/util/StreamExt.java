package com.tencent.huatuo.tool.util;

import com.tencent.huatuo.tool.log.CLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StreamExt {
    private StreamExt() {
    }

    /**
     * @brief Close a input stream
     * @param in - The input stream to close
     * @return true if success
     */
    public static boolean close(InputStream in) {
        // Returns false both for a null stream and for a failed close, so callers cannot tell them
        // apart.
        if (in != null) {
            try {
                in.close();
                return true;
            } catch (IOException e) {
                CLog.e("io", e);
            }
        }

        return false;
    }

    /**
     * @brief Close a output stream
     * @param out - The output stream to close
     * @return true if success
     */
    public static boolean close(OutputStream out) {
        // Same contract as the input-stream overload: false for null or failure.
        boolean success = false;
        if (out != null) {
            try {
                out.close();
                success = true;
            } catch (IOException e) {
                CLog.e("io", e);
            }
        }

        return success;
    }
}
