/*
 * Holds string tags for log output, grouped by area: task, protocol, routine, configuration and
 * service.
 */
package com.tencent.huatuo;

public final class LogTags {

    /**
     * The private constructor stops anyone from creating an instance; only the constants are used.
     */
    private LogTags() {
    }

    final public static String LOG_TAG_TASK = "task";

    final public static String LOG_TAG_PROTOCOL = "protocol";

    final public static String LOG_TAG_ROUTINE = "routine";

    final public static String LOG_TAG_CONFIGURATION = "configuration";

    final public static String LOG_TAG_SERVICE = "service";

}
