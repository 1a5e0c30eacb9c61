package com.tencent.huatuo.tool.util;

import com.tencent.huatuo.tool.log.CLog;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * @brief MD5 helper, get MD5 hash string from a byte array or a string<br>
 *<br>
 */
public final class MD5 {
    private MD5() {
    }

    /**
     * @brief translate byte array to string
     * @param bytes - byte array
     * @return string
     */
    public static String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            return null;
        }

        // Lowercase hex, two characters per byte; a 16-byte MD5 digest gives 32 characters.
        String hexString = "0123456789abcdef";
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // The mask removes sign extension: byte 0xA5 (-91) gives high nibble 0x0A, 'a', then
            // low nibble 5, so "a5".
            sb.append(hexString.charAt((b >> 4) & 0x0F));
            sb.append(hexString.charAt(b & 0x0F));
        }

        return sb.toString();
    }

    /**
     * @brief compute the md5 hash from source string
     * @param string - source string
     * @return the md5 hash string
     */
    public static String computeMD5(String string) {
        String md5string = null;

        if (string != null) {
            try {
                // Hashes the UTF-8 bytes, so the result matches computeMD5 on those bytes; null
                // input gives null.
                md5string = computeMD5(string.getBytes("UTF8"));
            } catch (UnsupportedEncodingException e) {
                CLog.e("util", e);
            }
        }

        return md5string;
    }

    /**
     * @brief compute the md5 hash from source byte array
     * @param data - byte array of source string
     * @return the md5 hash string
     */
    public static String computeMD5(byte[] data) {
        String md5string = null;

        if (data != null) {
            try {
                MessageDigest md5 = MessageDigest.getInstance("MD5");
                byte[] digest = md5.digest(data);
                md5string = bytesToHex(digest);
            } catch (NoSuchAlgorithmException e) {
                CLog.e("util", e);
            }
        }

        return md5string;
    }
}
