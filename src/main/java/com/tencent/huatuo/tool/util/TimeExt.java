/*
 * Formats epoch-millisecond timestamps as Chinese date strings in the default time zone. The two
 * recent formatters compare the timestamp's calendar year, month and day with today's. Within the
 * same month, a day difference below 3 gets a relative-day label. Otherwise they use a month-day
 * form within the same year, or a full-year form across years. formatRecentlyTime also appends
 * HH:mm.
 */
package com.tencent.huatuo.tool.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class TimeExt {

    private TimeExt() {
    }

    /**
     * Example: a time at 9:05 on the 3rd, viewed on the 5th of the same month, gives diffDay 2 and
     * the two-days-back label with 09:05. Viewed on the 1st of the next month, diffMonth is 1, so
     * it falls to the month-day form.
     */
    public static String formatRecentlyTime(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(time));
        int rYear = calendar.get(Calendar.YEAR);
        int rMonth = calendar.get(Calendar.MONTH) + 1;
        int rDay = calendar.get(Calendar.DAY_OF_MONTH);
        int rHours = calendar.get(Calendar.HOUR_OF_DAY);
        int rMinutes = calendar.get(Calendar.MINUTE);

        calendar.setTime(new Date());
        int tYear = calendar.get(Calendar.YEAR);
        int tMonth = calendar.get(Calendar.MONTH) + 1;
        int tDay = calendar.get(Calendar.DAY_OF_MONTH);

        int diffYear = tYear - rYear;
        int diffMonth = tMonth - rMonth;
        int diffDay = tDay - rDay;

        if (diffYear == 0) {
            if (diffMonth == 0) {
                // Any diffDay below 1, including a later day of the current month, gets the
                // same-day label.
                if (diffDay < 1) {
                    return String.format("今天 %02d:%02d", rHours, rMinutes);
                } else if (diffDay < 2) {
                    return String.format("昨天 %02d:%02d", rHours, rMinutes);
                } else if (diffDay < 3) {
                    return String.format("前天 %02d:%02d", rHours, rMinutes);
                }
            }

            return String.format("%02d月%02d日 %02d:%02d", rMonth, rDay, rHours, rMinutes);
        } else {
            return String.format("%d年%02d月%02d日 %02d:%02d", rYear, rMonth, rDay, rHours, rMinutes);
        }
    }

    public static String formatRecentlyDate(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(time));
        int rYear = calendar.get(Calendar.YEAR);
        int rMonth = calendar.get(Calendar.MONTH) + 1;
        int rDay = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.setTime(new Date());
        int tYear = calendar.get(Calendar.YEAR);
        int tMonth = calendar.get(Calendar.MONTH) + 1;
        int tDay = calendar.get(Calendar.DAY_OF_MONTH);

        int diffYear = tYear - rYear;
        int diffMonth = tMonth - rMonth;
        int diffDay = tDay - rDay;

        if (diffYear == 0) {
            if (diffMonth == 0) {
                if (diffDay < 1) {
                    return String.format("今天");
                } else if (diffDay < 2) {
                    return String.format("昨天");
                } else if (diffDay < 3) {
                    return String.format("前天");
                }
            }

            return String.format("%02d月%02d日", rMonth, rDay);
        } else {
            return String.format("%d年%02d月%02d日", rYear, rMonth, rDay);
        }
    }

    public static String formatNormalTime(long time) {
        // Uses the default time zone, with the year in full and a 24-hour clock.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        return sdf.format(new Date(time));
    }

}
