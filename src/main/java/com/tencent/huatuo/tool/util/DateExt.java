/*
 * Computes whole-unit differences between two dates, and the current date rounded down to a day.
 * Each unit method divides the result of milliseconds, which is sdate minus edate, or 0 when
 * either date is null. Integer division truncates toward zero.
 */
package com.tencent.huatuo.tool.util;

import java.util.Date;

public final class DateExt {

    private DateExt() {
    }

    public static long days(Date sdate, Date edate) {
        long millisecond = milliseconds(sdate, edate);
        // Example: a 36-hour gap is 129,600,000 ms, which divided by 86,400,000 gives 1 day.
        return millisecond / (1000 * 60 * 60 * 24);
    }

    public static long hours(Date sdate, Date edate) {
        long millisecond = milliseconds(sdate, edate);
        return millisecond / (1000 * 60 * 60);
    }

    public static long minutes(Date sdate, Date edate) {
        long millisecond = milliseconds(sdate, edate);
        return millisecond / (1000 * 60);
    }

    public static long seconds(Date sdate, Date edate) {
        long millisecond = milliseconds(sdate, edate);
        return millisecond / 1000;
    }

    public static long milliseconds(Date sdate, Date edate) {
        long millisecond = 0;

        if (sdate != null && edate != null) {
            long sd = sdate.getTime();
            long ed = edate.getTime();
            millisecond = sd - ed;
        }

        return millisecond;
    }

    public static Date getCurrentDate() {
        long ts = System.currentTimeMillis();
        // Rounds down to a whole multiple of a day in epoch milliseconds, which is midnight UTC,
        // not local midnight.
        ts = ts / (1000 * 60 * 60 * 24) * (1000 * 60 * 60 * 24);
        return new Date(ts);
    }
}
