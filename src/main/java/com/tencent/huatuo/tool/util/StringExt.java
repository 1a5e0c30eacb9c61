package com.tencent.huatuo.tool.util;

public final class StringExt {
    private StringExt() {
    }

    /**
     * @brief Judge the string is null or empty
     * @param str - The string
     * @return true if str is "" or null
     */
    public static boolean isNullOrEmpty(String str) {
        if (str == null || str.length() == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * @brief Try to parse a double value.
     * @param str - The str that may representing a double value.
     * @return The corresponding double value or Double.NaN if failed.
     */
    public static double tryParseDouble(String str) {
        // NaN marks failure; test it with Double.isNaN, since NaN never equals itself.
        double val = Double.NaN;
        if (!isNullOrEmpty(str)) {
            try {
                val = Double.parseDouble(str);
            } catch (Exception e) {
            }
        }

        return val;
    }

    /**
     * @brief Try to parse an integer value.
     * @param str - The str that may representing an integer value.
     * @return The corresponding integer value or Integer.MIN_VALUE if failed.
     */
    public static int tryParseInteger(String str) {
        // MIN_VALUE marks failure, so parsing "-2147483648" cannot be told apart from a failed
        // parse.
        int val = Integer.MIN_VALUE;
        if (!isNullOrEmpty(str)) {
            try {
                val = Integer.parseInt(str);
            } catch (Exception e) {
            }
        }

        return val;
    }

    /**
     * @brief How many the specific string present in the other string.
     * @param source - The source string to source in.
     * @param sub - The sub string to be sourced.
     * @return The count of the sub in source.
     */
    public static int getIndexCount(String source, String sub) {
        if (source == null || sub == null || sub.length() == 0) {
            return 0;
        }

        // Starting at -length makes the first search begin at 0; matches do not overlap, so "aaaa"
        // holds "aa" twice.
        int count = 0, index = -sub.length();
        while ((index = source.indexOf(sub, index + sub.length())) != -1) {
            ++count;
        }

        return count;
    }
}
