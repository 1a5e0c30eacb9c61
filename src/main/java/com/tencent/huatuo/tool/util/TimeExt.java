package com.tencent.huatuo.tool.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public final class TimeExt {

    private TimeExt() {
    }

    /**
     * Compares calendar fields in the default time zone, not elapsed time.
     */
    public static String formatRecentlyTime(long time) {
        Calendar c1 = Calendar.getInstance();
        c1.setTime(new Date(time));
        int rYear = c1.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so one is added for display.
        int rMonth = c1.get(Calendar.MONTH) + 1;
        int rDay = c1.get(Calendar.DAY_OF_MONTH);
        int rHours = c1.get(Calendar.HOUR_OF_DAY);
        int rMinutes = c1.get(Calendar.MINUTE);

        c1.setTime(new Date());
        int tYear = c1.get(Calendar.YEAR);
        int tMonth = c1.get(Calendar.MONTH) + 1;
        int tDay = c1.get(Calendar.DAY_OF_MONTH);

        int diffYear = tYear - rYear;
        int diffMonth = tMonth - rMonth;
        int diffDay = tDay - rDay;

        if (diffYear == 0) {
            if (diffMonth == 0) {
                // A later time in the current month also falls here and shows as today.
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
            // A different year always shows the full year, even for times only days apart.
            return String.format("%d年%02d月%02d日 %02d:%02d", rYear, rMonth, rDay, rHours, rMinutes);
        }
    }

    /**
     * Same rules as formatRecentlyTime, without the hour and minute.
     */
    public static String formatRecentlyDate(long time) {
        Calendar c1 = Calendar.getInstance();
        c1.setTime(new Date(time));
        int rYear = c1.get(Calendar.YEAR);
        int rMonth = c1.get(Calendar.MONTH) + 1;
        int rDay = c1.get(Calendar.DAY_OF_MONTH);
        c1.setTime(new Date());
        int tYear = c1.get(Calendar.YEAR);
        int tMonth = c1.get(Calendar.MONTH) + 1;
        int tDay = c1.get(Calendar.DAY_OF_MONTH);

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
        // A new formatter per call, so no SimpleDateFormat instance is shared between threads; it
        // uses the default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        Date thittime = new Date(time);

        return sdf.format(thittime);
    }

}
